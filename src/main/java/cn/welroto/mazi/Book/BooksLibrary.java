/*
 * Caches books by bid and stores each as JSON at Books/ plus the bid in hex plus .book; e.g. bid
 * 255 uses Books/ff.book. Loading parses the file, rebuilds parent links and fills the transient
 * background. Saving updates the cache, rewrites the file and calls BookSync when the book's
 * setting has sync on. alterBid moves the cache entry and renames the files when a book gets a new
 * id.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class BooksLibrary {
    /**
     * Holds at most one Book per bid, so volumes and chapters reached through Book.get share the
     * same objects.
     */
    private static HashMap<Long,Book> map = new HashMap<Long, Book>();

    public static Book get(long bid) {
        Book book;

        if(map.containsKey(bid)) {
            book = map.get(bid);
        }else {
            File file = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(bid)+".book");

            String content = FileUtil.fnReadFileWithoutException(file);

            Gson gson = new Gson();

            book = gson.fromJson(content, Book.class);

            // Parent links are transient and come back null from Gson, so relinking is needed
            // before chapters or volumes can reach the book.
            book.flushLink();

            // Background is transient, so it is taken from the book's settings instead of the
            // file.
            book.setBackground(BooksSettingLibrary.getBookPagePicture(bid));

            map.put(bid, book);
        }

        return book;
    }

    public static void flush(Book book) {
        // Caching before writing means a newly created book is served by get afterwards without
        // being read back from disk.
        map.put(book.getBid(), book);

        File file = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(book.getBid())+".book");
        Gson gson = new Gson();
        FileUtil.fnWriteFileWithoutException(file, gson.toJson(book));

        if(book.getSetting().isSync())
            BookSync.flush(book);
    }
    /**
     * The old entry is dropped before the new key is added; each file is renamed only when the old
     * one exists, and the .setting file with the same hex name is moved the same way.
     */
    public static void alterBid(long old, Book book) {
        map.remove(old);
        map.put(book.getBid(), book);

        //rename old-file to new-file
        File file = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(old)+".book");
        File newFile = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(book.getBid())+".book");
        if(file!=null && newFile!=null && file.exists())
            file.renameTo(newFile);

        //rename setting file
        file = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(old)+".setting");
        newFile = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(book.getBid())+".setting");
        if(file!=null && newFile!=null && file.exists())
            file.renameTo(newFile);

    }
    /**
     * A book missing from the cache is only logged; its file is still deleted if present.
     */
    public static void remove(Book book) {

        if(map.containsKey( book.getBid() ))
            map.remove(book.getBid());
        else
            BugsUtil.fnLogBug("BooksLibrary.remove(): couldn't find book!");


        File file = FileUtil.fnGetInternalFile("Books/"+Long.toHexString(book.getBid())+".book");

        if(file != null && file.exists()) {
            if(file.delete())
                LogUtil.fnWarning("BooksLibrary.remove(): remove file: "+file.getAbsolutePath()+" completed!");
            else
                BugsUtil.fnLogBug("BooksLibrary.remove(): remove file: "+file.getAbsolutePath()+" failed!");
        } else
            BugsUtil.fnLogBug("BooksLibrary.remove(): The file is not existed!");


    }
}
