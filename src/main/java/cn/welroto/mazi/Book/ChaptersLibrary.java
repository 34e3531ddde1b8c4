/*
 * Stores the text of chapters keyed by chapter id, one file per chapter at Chapters/<hex
 * cid>.chapter, with a static HashMap in front of the files. getChapterContent prefers the map and
 * otherwise reads the file. flush writes to both, alterCid moves the text and renames the file
 * when a chapter gets a new id, and remove deletes both.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;

import java.io.File;
import java.util.HashMap;

// 该类应专用于管理内存和外存中每个章节的内容。不关心外部的任何相关设置，只是默认外部已经被同步!
public class ChaptersLibrary {

    /**
     * Chapter text keyed by chapter id. Only flush() and alterCid() fill it; getChapterContent()
     * reads the disk on a miss without caching the result.
     */
    private static HashMap<Long, String> map = new HashMap<>();

    public static String getChapterContent(long cid){
        String retVal;
        if (map.containsKey(cid)){ // 直接返回内存内容
            retVal = map.get(cid);
        }else{
            File file = FileUtil.fnGetInternalFile("Chapters/" +
                    Long.toHexString(cid) + ".chapter");

            // The disk result is not put in the map, so each miss reads the file again.
            retVal = FileUtil.fnReadFileWithoutException(file);
        }

        return retVal;
    }

    public static void flush(long cid, String data){
        // The map is updated before the write, so this text is returned afterwards even if the
        // write fails.
        map.put(cid, data);
        File file = FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(
                cid) + ".chapter");
        FileUtil.fnWriteFileWithoutException(file, data);
    }

    public static void alterCid(long oldCid, BookChapter bookChapter){
        // 当发生了这项操作的时候，必然会出现bookchapter 确有数据但是内存却是空的情况

        map.remove(oldCid);
        // The text under the new id comes from bookChapter.getContent(), not from the old map
        // entry, which may be absent.
        map.put(bookChapter.getCid(), bookChapter.getContent());

        // 进行外存重命名
        File originalFile = FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(
                oldCid) + ".chapter");

        File newFile = FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(
                bookChapter.getCid()) + ".chapter");

        if (originalFile != null && (newFile != null)
                && originalFile.exists()){
            // When the old file does not exist, nothing is written for the new id, and the text
            // lives only in the map until flush is called with the new cid; the boolean result of
            // renameTo is not checked.
            originalFile.renameTo(newFile);
        }

    }

    public static void remove(long cid){
        map.remove(cid);

        File file = FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(
                cid) + ".chapter");

        if (file != null && file.exists()){
            if (file.delete()){
                LogUtil.fnWarning("ChaptersLibrary.remove(): remove file: "+file.getAbsolutePath()
                +" completed!");
            }else{
                BugsUtil.fnLogBug("ChaptersLibrary.remove(): remove file: "
                        + file.getAbsolutePath() + " failed!");
            }
        }else{
            BugsUtil.fnLogBug("ChapterLibrary.remove(): The file is not existed!");
        }

    }

}
