/* Stand-in for the Baidu location listener: LocationClient hands each position to it on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
