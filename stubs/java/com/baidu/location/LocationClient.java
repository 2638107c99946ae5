/* Stand-in for Baidu's LocationClient: on start (and every scan span of at least 1000 ms while started) it
   reads Android's last known position and its address from Geocoder on a worker thread, and hands a
   BDLocation to the listeners on the main thread. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int generation;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            final int g = generation;
            new Thread(() -> {
                final BDLocation location = locate();
                main.post(() -> {
                    if (!started || g != generation) return;
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
                    if (option.scanSpan >= 1000) main.postDelayed(scan, option.scanSpan);
                });
            }).start();
        }
    };

    public LocationClient(Context context) { this.context = context; }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        if (started) return;
        started = true;
        generation++;
        scan.run();
    }

    public void stop() {
        started = false;
        generation++;
        main.removeCallbacks(scan);
    }

    public boolean isStarted() { return started; }

    /**
     * Baidu's client takes a fix of its own. This reads only the newest last known position, and
     * with none, listeners still get an empty BDLocation.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best == null) return result;
            result.latitude = best.getLatitude();
            result.longitude = best.getLongitude();
            result.radius = best.getAccuracy();
            if (!option.needAddress) return result;
            List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                result.city = a.getLocality();
                result.province = a.getAdminArea();
                result.addrStr = a.getAddressLine(0);
            }
        } catch (Exception e) {
            android.util.Log.w("LocationClient", "locate: " + e);
        }
        return result;
    }
}
