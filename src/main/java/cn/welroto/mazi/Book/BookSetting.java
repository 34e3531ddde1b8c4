/*
 * Holds one book's display and editing options and saves them through BooksSettingLibrary, which
 * also serves BookSetting.get by bid.
 */
package cn.welroto.mazi.Book;

import android.graphics.Color;

public class BookSetting {
    private boolean isChanged, isOpenEditTextUnderLine;
    /**
     * Taken from the global setting when the object is built; when Gson loads a stored setting
     * through the default constructor, a stored value replaces this one.
     */
    private boolean sync = BooksSetting.getSetting().isSync();
    private String bookPagePicture = "";
    /**
     * Defaults: 14 for text size, black text on a white background.
     */
    private int textSize=14,textColor=Color.BLACK,background= Color.WHITE;
    /**
     * Transient, so the bid is not part of the stored JSON.
     */
    private transient long bid = 0L;

    private boolean isCheckSensitiveWord = false;
    private boolean isFormatWord = true;



    public static BookSetting get(long bid) {
        return BooksSettingLibrary.get(bid);
    }

    public BookSetting flush() {
        BooksSettingLibrary.flush(this);

        return this;
    }


    //setters & getters
    public boolean isSync() {
        return sync;
    }
    public void setSync(boolean sync) {
        this.sync = sync;
    }
    public long getBid(){return bid;}
    /**
     * Unlike the other setters, this one saves at once; the rest only change memory until flush is
     * called.
     */
    public BookSetting setBid(long bid){this.bid=bid; return this.flush();}
    public String getBookPagePicture() {
        return bookPagePicture;
    }
    public void setBookPagePicture(String bookPagePicture) {
        this.bookPagePicture = bookPagePicture;
    }
    public int getTextSize() {
        return textSize;
    }
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public int getBackground() {
        return background;
    }
    public void setBackground(int background) {
        this.background = background;
    }
    public boolean isChanged() {
        return isChanged;
    }
    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public boolean isCheckSensitiveWord() {
        return isCheckSensitiveWord;
    }
    public void setCheckSensitiveWord(boolean checkSensitiveWord) {
        isCheckSensitiveWord = checkSensitiveWord;
    }

    public boolean isFormatWord() {
        return isFormatWord;
    }
    public void setFormatWord(boolean formatWord) {
        isFormatWord = formatWord;
    }

    public boolean isOpenEditTextUnderLine() {return isOpenEditTextUnderLine;}
    public void setOpenEditTextUnderLine(boolean openEditTextUnderLine) { isOpenEditTextUnderLine = openEditTextUnderLine; }

}
