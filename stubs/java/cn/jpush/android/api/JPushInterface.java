/* Stand-in for the JPush push service: keeps tags, alias and the stopped flag in static fields and
   answers gotResult(0, ...) on the main thread at once; no push is ever received (the app's
   receiver takes ACTION_NOTIFICATION_OPENED, which the push service would broadcast). */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static Set<String> tags;
    public static String alias;
    public static boolean stopped;

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = tags;
        answer(callback);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        answer(callback);
    }

    private static void answer(final TagAliasCallback callback) {
        final String a = alias;
        final Set<String> t = tags;
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, a, t));
    }

    public static void stopPush(Context context) { stopped = true; }
    public static void resumePush(Context context) { stopped = false; }
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
}
