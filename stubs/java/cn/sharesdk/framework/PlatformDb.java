/* Stand-in for ShareSDK's PlatformDb: a platform's signed-in user (set by showUser), kept on the device
   under the platform's name, so every instance of that platform sees it. */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences store;
    private final String name;

    PlatformDb(SharedPreferences store, String name) {
        this.store = store;
        this.name = name;
    }

    public String getUserId() { return store.getString(name + ".userId", null); }
    public String getUserName() { return store.getString(name + ".userName", null); }

    void keep(String userId, String userName) {
        store.edit().putString(name + ".userId", userId).putString(name + ".userName", userName).apply();
    }
}
