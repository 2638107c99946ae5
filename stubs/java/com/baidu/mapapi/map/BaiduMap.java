/* Stand-in for Baidu's BaiduMap: keeps what it is given; nothing is rendered. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public MapStatusUpdate mapStatus;
    public boolean myLocationEnabled;
    public MyLocationData myLocationData;
    public MyLocationConfigeration myLocationConfigeration;
    public final List<Marker> overlays = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();

    public void setMapStatus(MapStatusUpdate update) { mapStatus = update; }
    /**
     * Same as setMapStatus here; Baidu's map animates to the new status.
     */
    public void animateMapStatus(MapStatusUpdate update) { mapStatus = update; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setMyLocationData(MyLocationData data) { myLocationData = data; }
    public void setMyLocationConfigeration(MyLocationConfigeration config) { myLocationConfigeration = config; }
    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(options);
        overlays.add(marker);
        return marker;
    }
}
