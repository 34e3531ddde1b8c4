/*
 * Holds app-wide reading and editing display options as one lazily created instance that Gson
 * persists as JSON in Yanshi/booksSetting.json. getSetting loads that file on its first call, and
 * if nothing usable comes back it builds a default instance and writes it out through flush.
 * Setters change only the in-memory object, so a caller must call flush afterwards to persist a
 * change. flush compares the new serialization with the text it last wrote, held in a transient
 * field, and skips the write when nothing changed.
 */
package cn.welroto.mazi.Book;

import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;

/**
 * 专门保存书籍相关的设置信息. 注意这个类不仅仅设置书籍!
 * */

public class BooksSetting {

    /**
     * The shared instance, null until the first getSetting call; later calls return it without
     * touching the file.
     */
    private static BooksSetting setting;

    public static BooksSetting getSetting(){
        if (setting == null){
            // 尝试从缓存中读取
            String content = FileUtil.fnReadFileWithoutException(
                    FileUtil.fnGetInternalFile("Yanshi/booksSetting.json"));
            // Parsing happens only for non-empty content, so an empty read goes straight to the
            // rebuild branch below.
            if (!"".equals(content)){
                // 如果获取了内容
                setting = new Gson().fromJson(content, BooksSetting.class);
            }
        }

        // This second check catches both a skipped parse and a Gson result of null, which Gson
        // returns for whitespace-only input.
        if (setting == null){
            // 也就是说没有成功读取一个现有的setting
            and_i_will_rebuild_a_setting:{
                // A new instance's json field is still "", so this flush always writes, and the
                // default values are on disk from the first call.
                setting = new BooksSetting().flush();
            }
        }

        return setting;
    }



    /**
     * Marked transient so Gson neither writes it to the file nor reads it back; an instance loaded
     * from disk starts with "", so its first flush rewrites the file even when nothing changed.
     */
    private transient String json = "";

    public BooksSetting flush(){
        String content = new Gson().toJson(this);
        // Example: after setTextSize(16), the serialized text differs from json, so the file is
        // written; a second flush with no changes finds equal text and does nothing.
        if ("".equals(json) || !json.equals(content)){
            // 内容有变化时才写入文件
            FileUtil.fnWriteFileWithoutException(FileUtil.fnGetInternalFile("Yanshi/booksSetting.json"),
                    content);

            // Recorded after the write call whether or not the write succeeded, because failures
            // are not reported here; a later unchanged flush will not retry.
            this.json = content;
        }

        return this;
    }




    private boolean sync = false;

    public boolean isMaziShowTextCount(){
        return maziShowTextCount;
    }


    public void setMaziShowTextCount(boolean isShow){
        maziShowTextCount = isShow;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Field initializers run in the default constructor, which Gson also uses, so keys missing
     * from an older file keep these defaults.
     */
    private boolean maziShowTextCount = true; // 默认为true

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

    public boolean isShowUnderscore() {
        return showUnderscore;
    }

    public void setShowUnderscore(boolean showUnderscore) {
        this.showUnderscore = showUnderscore;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isCheckSensitiveWord() {
        return isCheckSensitiveWord;
    }

    public void setCheckSensitiveWord(boolean isCheckSensitiveWord) {
        this.isCheckSensitiveWord = isCheckSensitiveWord;
    }

    public boolean isFormatWord() {
        return isFormatWord;
    }

    public void setFormatWord(boolean isFormatWord) {
        this.isFormatWord = isFormatWord;
    }


    public boolean isHorizontalScreen() {
        return isHorizontalScreen;
    }

    public void setHorizontalScreen(boolean isHorizontalScreen) {
        this.isHorizontalScreen = isHorizontalScreen;
    }

    public boolean isOpenEditTextUnderLine() {
        return isOpenEditTextUnderLine;
    }

    public void setOpenEditTextUnderLine(boolean isOpenEditTextUnderLine) {
        this.isOpenEditTextUnderLine = isOpenEditTextUnderLine;
    }


    public boolean isLineIndent() {
        return isLineIndent;
    }

    public void setLineIndent(boolean isLineIndent) {
        this.isLineIndent = isLineIndent;
    }

    /**
     * brightness has no accessor in this class, but Gson still writes it to the JSON and reads it
     * back; the colour fields are ARGB ints, for example 0xFF000000 for opaque black.
     */
    private int textSize = 14; // 字体大小，默认为14
    // 字体颜色，默认为黑色
    private int textColor = 0xFF000000;
    // 显示空白字符
    private boolean showUnderscore = true; // 默认显示
    private int background = 0xFFFFFFFF; // 颜色，默认白色
    private int brightness = 80; // 屏幕亮度
    // 夜间模式
    private boolean nightMode = false; // 夜间模式
    // 检查敏感词
    private boolean isCheckSensitiveWord = true;
    // 特殊符号替换
    private boolean isFormatWord = true;
    // 横屏模式
    private boolean isHorizontalScreen;
    // EditText下划线
    private boolean isOpenEditTextUnderLine;
    // 首行缩进
    private boolean isLineIndent = true;

}
