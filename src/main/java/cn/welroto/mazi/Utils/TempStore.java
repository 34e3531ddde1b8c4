/*
 * Wraps one named SharedPreferences file with typed getters and setters; the getters without a
 * default call the ones taking a default, and every setter makes and applies its own edit.
 */
package cn.welroto.mazi.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welroto.mazi.Setting.BasicSetting;

/**
 * SharedPreferences的简单封装.
 * Getters without a default return false, null, 0 and 0L.
 */
public class TempStore {
    private final SharedPreferences preferences;

    private TempStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * 使用应用默认的存储名 BasicSetting.SHARED_PREFERENCE_NAME
     */
    public static TempStore getStore(Context context) {
        return getStore(context, BasicSetting.SHARED_PREFERENCE_NAME);
    }

    public static TempStore getStore(Context context, String name) {
        // A new wrapper is made on every call, but Android returns the same SharedPreferences
        // object for the same name within a process, so all wrappers see each other's writes.
        // MODE_PRIVATE limits the file to this app.
        return new TempStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once, so a following get sees the new value, and
        // writes the file in the background without reporting failure.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
