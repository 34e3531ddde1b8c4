/*
 * Keeps one shared, ordered list of book ids, loaded lazily from a JSON file on first use and
 * rewritten to that file after every change.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.LinkedList;

public class BookList {
    private static BookList bookList;

    private LinkedList<Long> books = new LinkedList<Long>();

    public static BookList getBookList() {
        if(bookList == null) {
            String json = FileUtil.fnReadFileWithoutException(FileUtil.fnGetInternalFile("Yanshi/books_v1.json"));

            // An empty read, or a parse that yields null, both fall back to a fresh empty list.
            if( !"".equals(json) ) {
                Gson gson = new Gson();
                bookList = gson.fromJson(json, BookList.class);
            }

            if(bookList == null) {
                bookList = new BookList();
            }
        }
        return bookList;
    }

    public BookList addBook(long bid) {
        // New ids go to the front.
        books.addFirst(bid);
        return this.flush();
    }

    public LinkedList<Long> getBooks() {
        return books;
    }

    public BookList remove(long bid){
        // The Long cast selects remove(Object), removing the matching id; a bare long would select
        // remove(int) and treat it as a position.
        books.remove((Long)bid);
        return this.flush();
    }

    public BookList flush() {
        File file = FileUtil.fnGetInternalFile("Yanshi/books_v1.json");
        FileUtil.fnWriteFileWithoutException(file, new Gson().toJson(this));
        return this;
    }



}
