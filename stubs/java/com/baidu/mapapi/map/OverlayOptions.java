/* Stand-in for Baidu's OverlayOptions: the base of MarkerOptions. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
