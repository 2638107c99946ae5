/* Stand-in for Baidu's BDLocation: a position filled by LocationClient from Android's LocationManager and Geocoder. */
package com.baidu.location;

public class BDLocation {
    double latitude, longitude;
    float radius;
    String city, province, addrStr;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
    public String getAddrStr() { return addrStr; }
}
