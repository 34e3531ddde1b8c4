/*
 * Hands out book and chapter ids that count down from Long.MAX_VALUE, each kind with its own hex
 * counter file under Yanshi. Every call reads the counter, decrements it, writes it back and
 * returns the new value, so ids come in strictly decreasing order while the file stays valid.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;

import java.io.File;

/**
 * 分配 IDs
 */

public class IDsManager {

    private static final long DEFAULT_ID = 0x7FFFFFFFFFFFFFFFL; // max long

    public static long nextBookID(){
        String path = "Yanshi/CurBookID.config";

        return readConfigFile(path);
    }

    public static long nextChapterID() {
        String path = "Yanshi/CurChapterID.config";
        return readConfigFile(path);
    }

    // 读取当前ID（十六进制），减一后写回；文件不存在或解析失败时从最大值开始
    private static long readConfigFile(String path) {
        long id;
        File config = FileUtil.fnGetInternalFile(path);

        try{
            if (config.exists()){
                // Example: the file holds 7ffffffffffffffe, so id becomes 0x7ffffffffffffffd,
                // which is written back and returned. A value above Long.MAX_VALUE, such as
                // ffffffffffffffff, makes parseLong throw.
                id = Long.parseLong(FileUtil.fnReadFile(config), 16);
                --id;

                FileUtil.fnWriteFile(config, Long.toHexString(id));
            }else{
                // With no file, the first id is the maximum itself, and the next call returns one
                // less.
                id = DEFAULT_ID;
                FileUtil.fnWriteFile(config, Long.toHexString(id));
            }
        }catch (Exception e){
            e.printStackTrace();
            BugsUtil.fnLogBug("Fatal Error: [IDsManager] error when parse id!");
            // Any read, parse or write failure restarts the count at the maximum and writes that
            // back.
            id = DEFAULT_ID;
            FileUtil.fnWriteFileWithoutException(config, Long.toHexString(id));
        }

        return id;
    }

}
