/* Stand-in for Baidu's BitmapDescriptor: holds its source (a drawable id or a view). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) { this.source = source; }
}
