package cneb.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cneb.stub.AppServer;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: starts the server replacement, waits on the main looper and plays the
 * device's position (tests that locate add @Config(shadows = DeviceGeocoder.class)).
 */
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Puts the device at a known position in the given city. */
    public static void placeDevice(String province, String city, String street) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9042);
        location.setLongitude(116.4074);
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setAddressLine(0, province + city + street);
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address);
    }
}
