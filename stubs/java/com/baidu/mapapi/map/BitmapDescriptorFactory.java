/* Stand-in for Baidu's BitmapDescriptorFactory. */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
    /**
     * Only the id or view is kept here; Baidu's factory makes a bitmap from it.
     */
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
    public static BitmapDescriptor fromView(View view) { return new BitmapDescriptor(view); }
}
