/* Stand-in for the Umeng analytics agent: records nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) { }
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
}
