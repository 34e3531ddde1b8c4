/*
 * Sends books and chapters to the server through asynchronous API calls. Ids above a fixed
 * threshold are sent as new items, and the reply supplies the id that replaces them in caches,
 * files and the book list; other ids are sent as updates whose replies are ignored.
 * BooksLibrary.flush and BookChapter.setContent call in here when a book's setting has sync on.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.Utils.BugsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSync {
    public static void flush(final Book book) {
        // A bid above this constant goes to mk_book with the name and full JSON; the reply's bid
        // then replaces it.
        if(book.getBid() > 4611686018427387904L)
            APIAsyncCaller.mk_book(new APICallback() {
                @Override
                public void onResponse(String method, String data) {
                    try{

                        // The old id is read before being overwritten because alterBid and
                        // BookList need it to find the cache entry, files and list entry.
                        long old = book.getBid();
                        JSONObject json = new JSONObject(data);
                        book.setBid(json.getInt("bid"));
                        BooksLibrary.alterBid(old, book);
                        // Removing then adding moves the book to the front of the list under its
                        // new id; each call rewrites the list file.
                        BookList.getBookList().remove(old).addBook(book.getBid());

                    } catch (JSONException e){
                        e.printStackTrace();
                        BugsUtil.fnLogBug("BookSync.flush( final Book book ).onResponse()-> " + data);
                    }
                }

                @Override
                public void onError(String method, String errInfo) {
                    BugsUtil.fnLogBug("BookSync.flush().onError()-> " + errInfo);
                }
            }, book.getName(), book.toJSON());
        else
            APIAsyncCaller.md_book_info(new APICallback() {
                @Override
                public void onResponse(String method, String data) {

                }

                @Override
                public void onError(String method, String errInfo) {

                }
            }, book.getBid(), book.toJSON());
    }

    /**
     * Works like the book version: a cid above the constant goes to mk_chapter and takes the cid
     * from the reply, while other chapters push their content with bid and cid, which needs the
     * chapter linked to a volume and book.
     */
    public static void flush(final BookChapter chapter) {
        if(chapter.getCid() > 4611686018427387904L)
            APIAsyncCaller.mk_chapter(new APICallback() {
                @Override
                public void onResponse(String method, String data) {
                    try{

                        long old = chapter.getCid();

                        JSONObject json = new JSONObject(data);

                        chapter.setCid(json.getInt("cid"));

                        ChaptersLibrary.alterCid(old, chapter);

                        // The book holds its chapters' ids, so it is saved with the new one.
                        chapter.flush();

                    } catch (JSONException e){
                        e.printStackTrace();
                        BugsUtil.fnLogBug("BookSync.flush( final BookChapter chapter ).onResponse()-> " + data);
                    }
                }

                @Override
                public void onError(String method, String errInfo) {

                }
            });
        else
            APIAsyncCaller.mst_push(new APICallback() {
                @Override
                public void onResponse(String method, String data) {

                }

                @Override
                public void onError(String method, String errInfo) {

                }
            }, chapter.getBid(), chapter.getCid(), chapter.getContent());
    }
}
