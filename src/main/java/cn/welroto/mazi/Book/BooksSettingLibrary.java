/*
 * Keeps one BookSetting per book id, with a static HashMap in front of one JSON file per book at
 * Books/<hex id>.setting. get answers from the map when it can; otherwise it reads the file,
 * creates a default setting when nothing is parsed, and caches the result. flush puts the setting
 * in the map and rewrites its file, and remove drops both. Each fnSave helper runs get, changes
 * one field, then flush, so every call costs a full file write. Callers asking for the same id
 * receive the same cached object.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

/**
 * 将book的setting以ID为键来保存
 * 这个类不持有任何一个Book的实例，仅仅仅仅仅仅仅仅仅仅仅仅只尽着本职：
 * 1. 尝试缓存一部分Book的setting设置，为读写性能提供优化，这一部分建议是最近刚刚访问过的Setting
 * 2. 当setting出现在内存/外存中时，如果是全新的，必须保证直接从内存/外存中传递出来的setting设置是跟原本给出的相同的
 * 3. 自行管理在存储介质中的存放位置
*/

public class BooksSettingLibrary {

    /**
     * Entries leave this map only through remove, and it has no locking, so access must stay on
     * one thread.
     */
    private static HashMap<Long, BookSetting> map = new HashMap<>();


    public static BookSetting get(long bid){
        BookSetting retVal;
        if (map.containsKey(bid)){ // 直接返回内存内容
            // setBid is applied again on every hit; it returns the setting itself, which lets the
            // call chain.
            retVal = map.get(bid).setBid(bid);
        }else{
            // The file name is the id in hex, e.g. bid 255 gives Books/ff.setting, and a negative
            // id such as -1 gives ffffffffffffffff.
            File file = FileUtil.fnGetInternalFile("Books/" +
                    Long.toHexString(bid) + ".setting");

            String content = FileUtil.fnReadFileWithoutException(file);

            // Gson returns null for empty input, which sends a missing or empty file into the
            // default branch below.
            retVal = new Gson().fromJson(content, BookSetting.class);

            if (retVal == null){ // 没有读到现有的设置，新建一个
                retVal = new BookSetting();
                retVal.setBid(bid);
            }


            // Even a fresh default is cached, so later gets return this same object; nothing is
            // written to disk until flush.
            map.put(bid, retVal);
        }
        return retVal;
    }


    /**
     * The key comes from setting.getBid(), so a setting whose id has changed is stored under the
     * new id while any old map entry and file stay.
     */
    public static void flush(BookSetting setting){
        map.put(setting.getBid(), setting);
        File file = FileUtil.fnGetInternalFile("Books/" + Long.toHexString(
                setting.getBid()) + ".setting");
        FileUtil.fnWriteFileWithoutException(file,
                new Gson().toJson(setting));
    }

    /**
     * A setting absent from the map is logged as a bug, but its file is still deleted, so settings
     * never loaded in this process can be removed too.
     */
    public static void remove(BookSetting setting){
        if (map.containsKey(setting.getBid())){
            map.remove(setting.getBid());
        }else{
            BugsUtil.fnLogBug("BooksSettingLibrary.remove(): couldn't find book!");
        }

        File file = FileUtil.fnGetInternalFile("Books/" + Long.toHexString(
                setting.getBid()) + ".setting");

        if (file != null && file.exists()){
            if (file.delete()){
                LogUtil.fnWarning("BooksSettingLibrary.remove(): remove file: "+file.getAbsolutePath()
                        +" completed!");
            }else{
                BugsUtil.fnLogBug("BooksSettingLibrary.remove(): remove file: "
                        + file.getAbsolutePath() + " failed!");
            }
        }else{
            BugsUtil.fnLogBug("BooksSettingLibrary.remove(): The file is not existed!");
        }
    }

    public static String getBookPagePicture(long bid) {
        // Goes through get, so asking for the picture also loads and caches the whole setting.
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        return bookSetting.getBookPagePicture();
    }

    public static void fnSaveBookPageBg(long bid, String bookPageBgPath) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setBookPagePicture(bookPageBgPath);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookTextColor(long bid, int newCurrentTextColor) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setTextColor(newCurrentTextColor);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookTextSize(long bid, int newCurrentTextsize) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setTextSize(newCurrentTextsize);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookTextBg(long bid, int newCurrentTextBgColor) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setBackground(newCurrentTextBgColor);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookCheckSensitiveWord(long bid, boolean isChecked) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setCheckSensitiveWord(isChecked);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookFormatWord(long bid, boolean isChecked) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setFormatWord(isChecked);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookOpenUnderLine(long bid, boolean isChecked) {
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        bookSetting.setOpenEditTextUnderLine(isChecked);
        BooksSettingLibrary.flush(bookSetting);
    }

    public static void fnSaveBookLineIndent(long bid, boolean isChecked) {
    }
}
