/* Stand-in for Baidu's MyLocationConfigeration (name as in the SDK): mode, direction flag and marker. */
package com.baidu.mapapi.map;

public class MyLocationConfigeration {
    public enum LocationMode { NORMAL }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
