/*
 * Checks the location part of GrayVersionManager's gray-release params under Robolectric. With GPS
 * enabled and no permission, creating the harness leaves RequestLocationPermissionsActivity
 * resumed. The test grants the permissions, answers the request, and then keeps simulating a GPS
 * location until the converted latitude appears in params. It replays the geocoding service intent
 * the location library started, with the location added, so that the ShanghaiGeocoder shadow
 * supplies an address. Finally it reads the province and the configs built for demo.
 */
package com.syvonix.lib.applet.modules.grayversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.api.location.LocationApiTest;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;

import io.nlopez.smartlocation.geocoding.providers.AndroidGeocodingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GrayVersionManagerTest.ShanghaiGeocoder.class)
public class GrayVersionManagerTest {

    /**
     * Without location permission init opens the permission screen; once the user grants it, the
     * device's location (GCJ-02) and the province of its address join the gray-release params.
     */
    @Test
    public void locationParams() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabled before the harness is created, so the GPS provider is already on when init asks
        // for a location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The permission screen must be the resumed activity at this point; iterator().next()
            // throws if no activity is resumed.
            Activity screen = (Activity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
            assertTrue(screen instanceof RequestLocationPermissionsActivity);
            shadowOf(h.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationApiTest.answerPermissionRequest(screen, PackageManager.PERMISSION_GRANTED);
            h.idle();
            assertTrue(screen.isFinishing());

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.23);
            fix.setLongitude(121.47);
            h.idleUntil("the location", () -> {
                // On each poll the same location is stamped with the current time and simulated
                // again.
                fix.setTime(System.currentTimeMillis());
                shadowOf(manager).simulateLocation(fix);
                // The expected 31.22807 differs from the simulated 31.23 because params hold the
                // converted coordinate, not the raw one.
                return near(31.22807, GrayVersionManager.params.get("latitude"));
            });
            // The system parcels the service intent when it is started; the provider clears the map
            // it put in after startService, so the system's copy is rebuilt here.
            Intent geocoding;
            // Skips the started-service intents that have no component or a different one, until
            // the one aimed at AndroidGeocodingService.
            do {
                geocoding = shadowOf(h.app).getNextStartedService();
            } while (geocoding.getComponent() == null
                    || !geocoding.getComponent().getClassName().equals(AndroidGeocodingProvider.AndroidGeocodingService.class.getName()));
            // A HashMap, which is Serializable, so it can go in as the intent extra, with this
            // location as its only key.
            HashMap<Location, Integer> reverse = new HashMap<>(Collections.singletonMap(fix, 1));
            // handleIntent runs the service's work on the test thread, and its geocoder call
            // reaches ShanghaiGeocoder.
            Robolectric.buildIntentService(AndroidGeocodingProvider.AndroidGeocodingService.class,
                    new Intent(geocoding).putExtra("reverse", reverse)).create().handleIntent();
            h.idle();

            // The province comes from the address line that the shadow returns.
            assertEquals("上海", GrayVersionManager.INSTANCE.getProvinceName());
            Map<String, Object> params = new HashMap<>();
            // The configs are flattened into a key-to-value map; a repeated key would keep its
            // last value.
            for (GrayAppletVersionConfig config : GrayVersionManager.INSTANCE.getGrayVersionConfigs("demo")) {
                params.put(config.getKey(), config.getValue());
            }
            assertTrue(near(31.22807, params.get("latitude")));
            assertTrue(near(121.47453, params.get("longitude")));
            // phoneModels holds the device model that Robolectric reports.
            assertEquals("robolectric", params.get("phoneModels"));
        }
    }

    private static boolean near(double expected, Object degrees) {
        // Only Double values pass, within 1e-5 degrees of expected; a value of any other type, or
        // null, fails.
        return degrees instanceof Double && Math.abs((Double) degrees - expected) < 1e-5;
    }

    /** The system's geocoder: every point lies in Shanghai. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so that code which checks first goes on to use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国上海市黄浦区人民大道200号");
            return Collections.singletonList(address);
        }
    }
}
