/*
 * A chapter inside a volume: only its id and name go into the book's JSON, while its text is read
 * from and written to ChaptersLibrary by cid. The transient parent link is set by Book.flushLink,
 * and nearly every method walks chapter to volume to book through it, so a chapter must be linked
 * before use. Structural edits change a volume's list in place and then flush the whole book; the
 * insert methods also relink the book so the new chapter gets its parent.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.LogUtil;

import java.util.LinkedList;

public class BookChapter {
    private long cid = 0L;
    private String name = "";
    /**
     * The times and parent are transient, so after the book is reloaded only cid and name survive
     * and the parent is rebuilt by flushLink.
     */
    private transient long ctime = 0L;
    private transient long ltime = 0L;
    private transient BookVolume parent;

    //setter & getter:
    public long getCid() {
        return cid;
    }
    public BookChapter setCid(long cid) {
        this.cid = cid;
        return this;
    }
    public long getCtime() {
        return ctime;
    }
    public BookChapter setCtime(long ctime) {
        this.ctime = ctime;
        return this;
    }
    public long getLtime() {
        return ltime;
    }
    public BookChapter setLtime(long ltime) {
        this.ltime = ltime;
        return this;
    }
    public String getName() {
        return name;
    }
    public BookChapter setName(String name) {
        this.name = name;
        return this;
    }
    public String getContent() {
        // Reads from ChaptersLibrary on each call; the chapter object holds no text itself.
        return ChaptersLibrary.getChapterContent(cid);
    }
    public BookChapter setContent(String content) {
        // Content is always stored first; the sync step runs only when the chapter is linked and
        // the owning book's setting has sync on.
        ChaptersLibrary.flush(this.cid, content);
        if (this.getParent() != null)
            if (this.getParent().getParent().getSetting().isSync())
                BookSync.flush(this);
        return this;
    }
    public BookVolume getParent() {
        return parent;
    }
    public long getBid() {
        // Needs both parent links; an unlinked chapter cannot answer this.
        return this.getParent().getParent().getBid();
    }

    public void setParent(BookVolume parent) {
        this.parent = parent;
    }


    //create & rename & remove & move & insert

    public static BookChapter fnCreateNewChapter(String name, String content){

        long time = System.currentTimeMillis();

        return new BookChapter()
                .setCid(IDsManager.nextChapterID())
                .setCtime(time)
                .setLtime(time)
                .setName(name)
                .setContent(content);
    }


    /**
     * The name is part of the book's JSON, so renaming saves the whole book.
     */
    public BookChapter rename(String name) {
        this.setName(name);
        this.flush();
        return this;
    }



    public BookChapter remove() {
        // The parent link is kept after leaving the list, which lets the flush below still reach
        // and save the book.
        this.getParent().getChapters().remove(this);

        //remove from repertory
        ChaptersLibrary.remove(this.cid);

        this.flush();

        return this;
    }

    /**
     * Appends this chapter to the end of the given volume. After the move getParent() still names
     * the old volume until the book is relinked, so flushLink runs before flush; the target volume
     * must belong to the same book for relinking to reach it.
     */
    public BookChapter moveTo( BookVolume volume ) {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        int index = chapters.indexOf(this);
        if (index == -1) {
            //couldn't find the chapter
            BugsUtil.fnLogBug("BookChapter.shiftUp(): the chapter is not existed!");

            return this;
        } else {

            chapters.remove(this);
            volume.getChapters().addLast(this);

            this.getParent().getParent().flushLink();
            this.flush();
        }

        return this;
    }


    /**
     * Swaps this chapter with the one above it; e.g. at index 2 it is removed and reinserted at 1.
     * At index 0 only a warning is logged.
     */
    public BookChapter shiftUp() {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        int index = chapters.indexOf(this);
        if (index == -1) {
            //couldn't find the chapter
            BugsUtil.fnLogBug("BookChapter.shiftUp(): the chapter is not existed!");

            return this;
        } else if(index == 0){
            //the chapter is the first one already.
            LogUtil.fnWarning("BookChapter.shiftUp(): the chapter is the first one already!");
            return this;
        } else {
            chapters.remove(this);
            chapters.add(index-1, this);
            this.flush();
        }

        return this;
    }

    /**
     * Removing first shrinks the list, so reinserting at index + 1 lands one step lower; e.g.
     * index 1 of 3 becomes 2, the end. The last chapter only logs a warning.
     */
    public BookChapter shiftDown() {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        int index = chapters.indexOf(this);
        if (index == -1) {
            //couldn't find the chapter
            BugsUtil.fnLogBug("BookChapter.shiftUp(): the chapter is not existed!");
            return this;
        } else if(index == chapters.size()-1){
            //the chapter is the last one already.
            LogUtil.fnWarning("BookChapter.shiftUp(): the chapter is the last one already!");
            return this;
        } else {
            chapters.remove(this);
            chapters.add(index+1, this);
            this.flush();
        }

        return this;
    }




    /**
     * Puts the given chapter right after this one in the same volume; the relink gives it this
     * volume as parent. An unlinked chapter only logs.
     */
    public BookChapter insertBehind(BookChapter chapter) {
        if(this.getParent() == null)
            BugsUtil.fnLogBug("Fatal BookChapter.insertBehind()        ----- ");
        else {

            LinkedList<BookChapter> chapters = this.getParent().getChapters();

            int index = chapters.indexOf(this);
            if (index == -1) {
                //couldn't find this chapter
                BugsUtil.fnLogBug("BookChapter.insertBehind(): the chapter is not existed!");
            } else {
                chapters.add(index + 1, chapter);

                this.flushLink();
                this.flush();
            }

        }

        return this;
    }

    /**
     * Adding at this chapter's own index pushes it down by one, so the new chapter sits directly
     * above it.
     */
    public BookChapter insertBefore(BookChapter chapter) {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        int index = chapters.indexOf(this);
        if( index == -1 ) {
            //couldn't find this chapter
            BugsUtil.fnLogBug("BookChapter.insertBefore(): the chapter is not existed!");
            return this;
        } else {
            chapters.add(index, chapter);

            this.flushLink();
            this.flush();
        }

        return this;
    }

    /**
     * Position is independent of this chapter, which only supplies the volume.
     */
    public BookChapter addToBeginning(BookChapter chapter) {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        chapters.addFirst(chapter);

        this.flushLink();
        this.flush();

        return this;
    }


    public BookChapter addToEnd(BookChapter chapter) {
        LinkedList<BookChapter> chapters = this.getParent().getChapters();

        chapters.addLast(chapter);

        this.flushLink();
        this.flush();

        return this;
    }


    /**
     * Chapters have no file of their own; saving means rewriting the whole book through the
     * volume.
     */
    public BookChapter flush() {
        getParent().flush();
        return this;
    }


    public BookChapter flushLink() {
        this.getParent().getParent().flushLink();
        return this;
    }
}
