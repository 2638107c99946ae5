/* Stand-in for Baidu's Marker: an overlay added to a BaiduMap, holding its options. */
package com.baidu.mapapi.map;

public class Marker {
    public final OverlayOptions options;

    Marker(OverlayOptions options) { this.options = options; }
}
