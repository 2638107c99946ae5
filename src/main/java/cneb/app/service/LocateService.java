/*
 * Started service that runs a Baidu LocationClient from onCreate until onDestroy and, on each fix,
 * stores the city name in shared preferences. onBind returns null, so it cannot be bound.
 */
package cneb.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cneb.app.utils.SharePersistent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates while it runs (PushSettingActivity's automatic mode) and keeps the city, without the
 * trailing 市, as LOCATE_CITY.
 */
public class LocateService extends Service {
    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A fix without a city is skipped, so the last stored LOCATE_CITY stays in place.
                if (location == null || TextUtils.isEmpty(location.getCity())) {
                    return;
                }
                String city = location.getCity();
                // Only one trailing 市 is removed, so 上海市 is stored as 上海, while names without it
                // are stored unchanged.
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                SharePersistent.getInstance().putString(LocateService.this, "LOCATE_CITY", city);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // Asks for a fix every 60000 ms, that is once a minute, and each fix with a city commits a
        // preferences write.
        option.setScanSpan(60000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        // Stopping the client here ends the periodic fixes once the service itself is stopped.
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
