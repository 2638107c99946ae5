/*
 * Process-wide singleton with no state of its own; it reads and writes the private preferences
 * file cneb_app through whatever Context each call passes in.
 */
package cneb.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存储（SharedPreferences）
 */
public class SharePersistent {
    private static final String PREFS_NAME = "cneb_app";
    private static SharePersistent instance;

    private SharePersistent() {
    }

    public static synchronized SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key returns the caller's default, so an absent key and one holding that same value
     * look identical.
     */
    public String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread and returns only after the
        // write finishes, unlike apply.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Deletes one key, so a later get returns the caller's default again.
     */
    public void remore(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }
}
