/* Stand-in for ShareSDK's Platform: no third-party sign-in is reached; showUser signs in a local user
   (id and name from the platform name), keeps it on the device until the app's data is cleared, and
   answers onComplete(ACTION_USER_INFOR) on the main thread. */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) { this.context = context; }

    public abstract String getName();

    public PlatformDb getDb() { return new PlatformDb(context.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE), getName()); }
    public boolean isValid() { return getDb().getUserId() != null; }
    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }
    public void SSOSetting(boolean disable) { }

    public void showUser(String account) {
        String userId = getName() + "_user", userName = getName() + " user";
        getDb().keep(userId, userName);
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", userId);
        res.put("nickname", userName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, res);
        });
    }
}
