/*
 * A named, ordered group of chapters within a book. Its parent link is transient and set by
 * Book.flushLink. Every edit changes the book's volume list or this chapter list in place and then
 * saves by flushing the whole book; methods that add a volume relink the book so the new volume
 * and its chapters get parents.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.LogUtil;

import java.util.LinkedList;

public class BookVolume {
    private String name = "";
    /**
     * Stored in the book JSON as chapter ids and names; it must be non-null for remove, empty,
     * getChapterIndex and Book.flushLink, which iterate it.
     */
    private LinkedList<BookChapter> chapters;
    private transient Book parent;

    /**
     * Keeps the given list itself as this volume's chapter list.
     */
    public static BookVolume newVolume(String name, LinkedList<BookChapter> chapters) {
        return new BookVolume().setName(name).setChapters(chapters);
    }

    public static BookVolume newVolume(String name, BookChapter chapter) {
        LinkedList<BookChapter> chapters = new LinkedList<>();

        chapters.addFirst(chapter);

        return newVolume(name, chapters);
    }



    //getter & setter
    public String getName() {
        return name;
    }
    public BookVolume setName(String name) {
        this.name = name;
        return this;
    }
    public LinkedList<BookChapter> getChapters() {
        return chapters;
    }
    public BookVolume setChapters(LinkedList<BookChapter> chapters) {
        this.chapters = chapters;
        return this;
    }
    public Book getParent() {
        return parent;
    }
    public BookVolume setParent(Book parent) {
        this.parent = parent;
        return this;
    }



    public BookVolume rename(String name) {
        this.setName(name);
        this.flush();
        return this;
    }

    /**
     * Each chapter.remove() rewrites the book, so a volume with 3 chapters writes the book 4 times
     * counting the final flush.
     */
    public BookVolume remove() {

        // iterate over a copy, since each chapter detaches itself from the list
        for (BookChapter chapter : new LinkedList<>(chapters)) {
            chapter.remove();
        }


        // The book is saved afterwards without this volume.
        this.getParent().getVolumes().remove(this);
        this.flush();
        return this;
    }


    //empty the volume
    public BookVolume empty() {
        // iterate over a copy, since each chapter detaches itself from the list
        for (BookChapter chapter : new LinkedList<>(chapters)) {
            chapter.remove();
        }
        this.flush();
        return this;
    }



    /**
     * Swaps with the volume above; e.g. at index 2 it is removed and reinserted at 1. The first
     * volume only logs a warning.
     */
    public BookVolume shiftUp() {
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        int index = volumes.indexOf(this);
        if( index == -1 ) {
            //couldn't find the volume
            BugsUtil.fnLogBug("BookVolume.shiftUp(): the volume is not existed!");

            return this;
        } else if(index == 0){
            //the volume is the first one already.
            LogUtil.fnWarning("BookVolume.shiftUp(): the volume is the first one already!");
            return this;
        } else {
            volumes.remove(this);
            volumes.add(index-1, this);
            this.flush();
        }

        return this;
    }



    /**
     * Removing first shrinks the list, so reinserting at index + 1 lands one step lower; e.g.
     * index 1 of 3 becomes 2. The last volume only logs a warning.
     */
    public BookVolume shiftDown() {
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        int index = volumes.indexOf(this);
        if( index == -1 ) {
            //couldn't find the volume
            BugsUtil.fnLogBug("BookVolume.shiftUp(): the volume is not existed!");
            return this;
        } else if(index == volumes.size()-1){
            //the volume is the last one already.
            LogUtil.fnWarning("BookVolume.shiftUp(): the volume is the last one already!");
            return this;
        } else {
            volumes.remove(this);
            volumes.add(index+1, this);
            this.flush();
        }

        return this;
    }



    /**
     * Inserts the given volume right after this one; with this at 1, the new one takes 2.
     * Relinking then sets its parent and its chapters' parents, so its chapter list must be
     * non-null.
     */
    public BookVolume appendVolume(BookVolume volume) {
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        int index = volumes.indexOf(this);
        if (index == -1) {
            //couldn't find this volume
            BugsUtil.fnLogBug("BookVolume.insertBehind(): the volume is not existed!");
        } else {
            volumes.add(index + 1, volume);

            this.getParent().flushLink();
            this.flush();
        }

        return this;
    }


    //add a volume on upper side of this volume.
    public BookVolume addNewVolumeBefore(BookVolume volume){
        // Adding at this volume's own index pushes it down by one, so the new volume sits directly
        // above it.
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        int index = volumes.indexOf(this);
        if( index == -1 ) {
            //couldn't find this volume
            BugsUtil.fnLogBug("BookVolume.insertBefore(): the volume is not existed!");

        } else {
            volumes.add(index, volume);

            this.getParent().flushLink();

            this.flush();
        }

        return this;
    }




    /**
     * Placement ignores this volume's position; this volume only supplies the book.
     */
    public BookVolume addNewVolumeToBeginning(BookVolume volume) {
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        volumes.addFirst(volume);

        this.getParent().flushLink();

        this.flush();

        return this;
    }


    /**
     * Same as the beginning variant but appends at the end.
     */
    public BookVolume addNewVolumeToEnd(BookVolume volume) {
        LinkedList<BookVolume> volumes = this.getParent().getVolumes();

        volumes.addLast(volume);

        this.getParent().flushLink();

        this.flush();

        return this;
    }




    //改变这个Volume就flush整个书.
    public BookVolume flush() {
        // Volumes have no file of their own, so any change rewrites the whole book.
        getParent().flush();
        return this;
    }



    /**
     * Returns the position of the first chapter with this cid, or -1.
     */
    public int getChapterIndex(long cid) {
        int index = -1;
        for(int i=0; i<chapters.size(); i++) {
            if( cid==chapters.get(i).getCid() ) {
                index =  i;
                break;
            }
        }

        return index;
    }
}
