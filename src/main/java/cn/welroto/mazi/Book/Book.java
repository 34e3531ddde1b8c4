/*
 * Holds one book's title, times, outline and last-chapter ids and its ordered volumes, each with
 * ordered chapters, and is stored as JSON through BooksLibrary. Chapter text is not kept here:
 * chapters appear only by id and name, and their content lives in ChaptersLibrary. Parent links
 * from volumes and chapters back to the book are transient, so flushLink must run after loading or
 * after a structural change. Every save goes through flush, which hands the whole book to
 * BooksLibrary.
 */
package cn.welroto.mazi.Book;

import com.google.gson.Gson;

import java.util.LinkedList;

public class Book {
    public static final String BUNDLE_KEY_bid   = "bid";
    public static final String BUNDLE_KEY_cid   = "cid";
    public static final String BUNDLE_KEY_vid = "vid";

    private long bid = 0L;
    private long ctime = 0L;
    private long ltime = 0L;
    private long lcid = 0L;
    private long ocid = 0L;
    private String name = "";
    /**
     * Transient, so Gson leaves it out of toJSON and the book file; BooksLibrary.get refills it
     * from the book's settings after loading.
     */
    private transient String background = "";
    /**
     * Starts null and stays so until set; flushLink, remove and getVIndex iterate it directly, so
     * a book needs a list before those are called.
     */
    private LinkedList<BookVolume> volumes;

    //getters & setters:
    public static Book get(long bid) {
        // Goes through the BooksLibrary cache, which reads and links the book from its file on
        // first access.
        return BooksLibrary.get(bid);
    }

    public String toJSON() {
        // Serializes every non-transient field, nested volumes and their chapters' ids and names
        // included; this is the text BookSync sends.
        return new Gson().toJson(this);
    }
    public String getName() {
        return name;
    }
    public Book setName(String name) {
        this.name = name;
        return this;
    }
    public long getOcid() {
        return ocid;
    }
    public Book setOcid(long ocid) {
        this.ocid = ocid;
        return this;
    }
    public LinkedList<BookVolume> getVolumes() {
        return volumes;
    }
    public Book setVolumes(LinkedList<BookVolume> volumes) {
        this.volumes = volumes;
        return this;
    }
    public long getBid() {
        return bid;
    }
    public Book setBid(long bid) {
        this.bid = bid;
        return this;
    }
    public long getCtime() {
        return ctime;
    }
    public Book setCtime(long ctime) {
        this.ctime = ctime;
        return this;
    }
    public long getLtime() {
        return ltime;
    }
    public Book setLtime(long ltime) {
        this.ltime = ltime;
        return this;
    }
    public String getBackground() {
        return background;
    }
    public Book setBackground(String background) {
        this.background = background;
        return this;
    }
    public long getLcid() {
        return lcid;
    }
    public Book setLcid(long lcid) {
        this.lcid = lcid;
        return this;
    }


    //create & flush & remove & rename


    //create a new book with a outline
    public static Book fnCreateNewBook(String title) {
        long time = System.currentTimeMillis();
        // Only builds the object: it is not linked, stored or flushed, and volumes stay null.
        return new Book()
                .setBid(IDsManager.nextBookID())
                .setCtime(time)
                .setLtime(time)
                .setName(title);
    }
    /**
     * Builds a book with an outline chapter that sits outside the volumes and is referenced by
     * ocid, plus one default volume holding a first chapter that lcid points to, then saves it and
     * returns its bid. The book is not added to BookList here.
     */
    public static long fnCreateNewBook(String title, String outlineText){

        Book book = Book.fnCreateNewBook(title);

        // Creating a chapter already stores its content in ChaptersLibrary; with no parent yet, no
        // chapter sync is sent.
        BookChapter outline = BookChapter.fnCreateNewChapter("outline", outlineText);

        BookChapter firstChapter = BookChapter.fnCreateNewChapter("第一章节", "开心的创作吧. ..");

        BookVolume volume = BookVolume.newVolume("默认卷", firstChapter);

        LinkedList<BookVolume> volumes = new LinkedList<>();
        volumes.add(volume);

        book.setOcid(outline.getCid())
                .setLcid(firstChapter.getCid())
                .setName(title)
                .setVolumes(volumes);


        // Linking runs before flush so the volume and first chapter already point back to this
        // book.
        book.flushLink();
        book.flush();

        return book.getBid();
    }




    public Book flush() {
        BooksLibrary.flush(this);
        return this;
    }


    //link volumes & chapters
    public Book flushLink(){
        // Sets each volume's parent to this book and each chapter's parent to its volume; without
        // this, chapter.getBid(), chapter.flush() and volume.flush() cannot reach the book.
        LinkedList<BookVolume> volumes = this.getVolumes();

        for (int i = 0; i<volumes.size(); i++) {
            BookVolume volume = volumes.get(i);
            volume.setParent(this);

            LinkedList<BookChapter> chapters = volume.getChapters();
            for(int j = 0; j<chapters.size(); j++)
                chapters.get(j).setParent(volume);

        }

        return this;
    }


    public Book rename(String name) {
        this.setName(name);
        return this.flush();
    }

    /**
     * Deletes in order: each volume removes its chapters and itself, rewriting the book file each
     * time, then the id leaves BookList, the cache entry and book file go, the outline chapter is
     * removed and finally the setting.
     */
    public Book remove() {
        // iterate over a copy, since each volume detaches itself from the list
        for (BookVolume volume : new LinkedList<>(volumes)) {
            volume.remove();
        }


        //remove book in repertory
        BookList.getBookList().remove(this.bid);

        //remove book in memory and its file
        BooksLibrary.remove(this);

        //remove outline-chapter in chapter-library
        ChaptersLibrary.remove(this.getOcid());

        // The setting is looked up first because BooksSettingLibrary.remove takes the setting
        // object, not the bid.
        BookSetting bookSetting = BooksSettingLibrary.get(bid);
        BooksSettingLibrary.remove(bookSetting);

        return this;
    }


    /**
     * Returns the index of the volume holding the chapter with this cid, or -1; e.g. volumes [5,
     * 6] and [7] with cid 7 give 1. The labelled break ends both loops at the first match.
     */
    public int getVIndex(long cid) {
        int index = -1;

        outerLoop:
        for(int i=0; i<volumes.size(); i++) {
            BookVolume volume = volumes.get(i);
            LinkedList<BookChapter> chapters = volume.getChapters();
            for(int j=0; j<chapters.size(); j++) {
                if( cid==chapters.get(j).getCid() ) {
                    index =  i;
                    break outerLoop;
                }
            }
        }

        return index;
    }

    public BookSetting getSetting() {
        return BookSetting.get(bid);
    }

    /**
     * Matches by name, not identity, so when two volumes share a name the first one's index is
     * returned.
     */
    public int getVIndex(BookVolume bookVolume) {
        int index = -1;
        for(int i=0; i<volumes.size(); i++) {
            BookVolume volume = volumes.get(i);
            if(volume.getName().equals(bookVolume.getName())) {
                index = i;
                break;
            }
        }
        return index;
    }
}
