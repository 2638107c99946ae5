/* Stand-in for ShareSDK's Platform: no third-party sign-in is reached; showUser signs in a local user
   (id and name from the platform name) and answers onComplete(ACTION_USER_INFOR) on the main thread. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) { }

    public abstract String getName();

    public PlatformDb getDb() { return db; }
    public boolean isValid() { return db.userId != null; }
    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }
    public void SSOSetting(boolean disable) { }

    public void showUser(String account) {
        db.userId = getName() + "_user";
        db.userName = getName() + " user";
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, res);
        });
    }
}
