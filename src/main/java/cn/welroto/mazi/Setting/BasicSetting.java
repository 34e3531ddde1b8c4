/*
 * Holds app-wide constants (file names, directory names, preference keys) and one shared settings
 * object that Gson saves to and loads from a JSON file. getSetting builds the shared instance on
 * its first call. It loads from the settings file when that file yields non-empty text, and
 * otherwise uses the defaults. The display-flag setters then write the whole object back through
 * flush. Callers should go through getSetting so every reader and writer shares one instance and
 * one file.
 */
package cn.welroto.mazi.Setting;

import cn.welroto.mazi.Utils.FileUtil;

import com.google.gson.Gson;

import org.json.JSONObject;

public class BasicSetting {
    public static final String BOOK_BOOKS_EXTENSION = ".book";
    public static final String BOOK_BOOKS_SETTING_EXTENSION = ".setting";
    public static final String BOOK_CHAPTERS_EXTENSION = ".chapter";
    public static final String BOOK_CUR_BOOK_ID_FILENAME = "Yanshi/CurBookID.config";
    public static final String BOOK_CUR_CHAPTER_ID_FILENAME = "Yanshi/CurChapterID.config";
    public static final String BOOK_LIST_FILENAME = "Yanshi/books_v1.json";

    public static final String BOOK_BOOKS_DIRECTORY = "Books";
    public static final String BOOK_CHAPTERS_DIRECTORY = "Chapters";
    public static final String FILE_GSON_BASIC_SETTING = "Yanshi/setting.json"; //基本设置
    public static final String FILE_GSON_BOOKS_SETTING = "Yanshi/booksSetting.json"; //书籍状态设置
    public static final String FILE_GSON_BASIC_INFO = "Yanshi/basic-info.json"; //基本信息设置
    public static final String FILE_SENSITIVE_WORD_FILENAME = "Yanshi/sensitiveWord.setting";

    public static final String SHARED_PREFERENCE_NAME = "Yanshi";
    public static final String PREFERENCE_BRIGHTNESS_KEY = "screen_brightness";
    public static final int NIGHT_Brightness = 20;
    public static final String IS_AUTO_BRIGHTNESS = "isAutoBrightness";
    public static final int LAUNCHER_TIME = 700;
    public static final String IS_SENSITIVE_WORD_INIT = "isSensitiveWordInit";

    public static final int NightThemeColors[] = new int[]{0x66000000,0x99000000,0xAA000000};

    /**
     * The instance fields below are what Gson writes and reads. Static members, such as the
     * constants and the cached instance, are skipped by Gson's default rules.
     */
    private int defaultNightTheme = 1;
    private boolean showMaziKeysHelper = true;
    private boolean showHomeAddView = true;
    private boolean nightTheme = true;
    private int intBookVolumeCount = 2;  //Book文件初始化时需要增加的卷

    /**
     * Cached shared instance; it is null until getSetting first runs.
     */
    private static BasicSetting setting;

    public int getDefaultNightTheme() {
        return defaultNightTheme;
    }

    public JSONObject toJSONObject(){
        return null;
    }

    /**
     * Private, so instances come from getSetting or from Gson. Gson calls this no-argument
     * constructor, so any key missing from the JSON keeps its field default. For example, a file
     * holding only {"nightTheme":false} still yields intBookVolumeCount 2.
     */
    private BasicSetting() {
    }

    public static BasicSetting getSetting() {
        if (setting == null){
            String json = FileUtil.fnReadFileWithoutException(FileUtil.fnGetInternalFile(BasicSetting.FILE_GSON_BASIC_SETTING));

            // An empty read skips parsing and falls through to the defaults below.
            if (!"".equals(json)){
                setting = new Gson().fromJson(json, BasicSetting.class);
            }
        }
        // This second check covers both the empty-read case and a parse that produces no object,
        // so the method never returns null.
        if (setting == null){
            setting = new BasicSetting();
        }

        return setting;
    }

    /**
     * Serialises every instance field and overwrites the settings file with the result.
     */
    public void flush(){
        FileUtil.fnWriteFileWithoutException(FileUtil.fnGetInternalFile(BasicSetting.FILE_GSON_BASIC_SETTING), new Gson().toJson(this));
    }


    public boolean isShowMaziKeysHelper() {
        return showMaziKeysHelper;
    }

    public void setShowMaziKeysHelper(boolean showMaziKeysHelper) {
        this.showMaziKeysHelper = showMaziKeysHelper;
        flush();
    }

    public boolean isShowHomeAddView() {
        return showHomeAddView;
    }

    public BasicSetting setShowHomeAddView(boolean showHomeAddView) {
        this.showHomeAddView = showHomeAddView;
        flush();
        return this;
    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public BasicSetting setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
        flush();
        return this;
    }

    public int getIntBookVolumeCount() {
        return intBookVolumeCount;
    }

    /**
     * Unlike the other setters, this one does not call flush. The new count is saved only when a
     * later setter or flush writes the object.
     */
    public void setIntBookVolumeCount(int intBookVolumeCount) {
        this.intBookVolumeCount = intBookVolumeCount;
    }


    public static final String FILE_GSON_CORE_INFO = "Yanshi/core-info.json";
    public static final String REMOTE_SETTING_BASIC_KEY = "android_basic_v1";
    public static final String key = "android_basic_v1";
    public static final String FILE_AVATAR = "user/headphoto.png";
    public static final String FILE_GSON_SECURE = "user/secure.json";
}
