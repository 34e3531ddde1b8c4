/*
 * Wraps the default TempStore so callers need no Context; getStore() reads YanshiApp.getContext(),
 * so it only works after YanshiApp.onCreate() has run.
 */
package cn.welroto.mazi.Utils;

import cn.welroto.mazi.Yanshi.YanshiApp;

/**
 * 不需要Context的键值存储，保存在应用默认的SharedPreferences中.
 */
public class InstantStoreUtil {
    private final TempStore store;

    private InstantStoreUtil(TempStore store) {
        this.store = store;
    }

    public static InstantStoreUtil getStore() {
        return new InstantStoreUtil(TempStore.getStore(YanshiApp.getContext()));
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public String getString(String key) {
        return store.getString(key, "");
    }

    public void putString(String key, String value) {
        // Writes go through TempStore.setString, which saves with apply().
        store.setString(key, value);
    }
}
