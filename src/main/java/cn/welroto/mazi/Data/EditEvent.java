package cn.welroto.mazi.Data;

import android.text.Editable;

/**
 * 文本更改状态
 */



public class EditEvent {


    private CharSequence before;
    private CharSequence after;
    private int afterPosition;
    private int beforePosition;

    /**
     * Holds one text change: before at beforePosition, and after at afterPosition once setAfter()
     * has run.
     */
    public EditEvent(int position, CharSequence before){
        // if invoke by deletion, then it should be the after state!
        beforePosition = position; // 也就是被删除的那个字符的位置
        this.before = before; // 也就是被删除的文本
    }


    public void setAfter(int position, CharSequence after) {
        afterPosition = position;
        this.after = after;
    }

    /**
     * setAfter() must have been called first, because the length of after decides how much text is
     * replaced.
     */
    public void undo(Editable editable) { // 回到before
        editable.replace(afterPosition, afterPosition + after.length(), before);
    }

    public void redo(Editable editable) { // 回到after

        editable.replace(beforePosition, beforePosition + before.length(), after);
    }

}
