/* Stand-in for Baidu's map UiSettings: keeps the compass flag. */
package com.baidu.mapapi.map;

public class UiSettings {
    public boolean compassEnabled;

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
}
