/*
 * Receives a device location and converts it from WGS-84 to GCJ-02 with the manager's lazily built
 * transform. It stores the converted longitude and latitude in the manager's shared params map. It
 * then asks the manager's LocationHelper to reverse-geocode the raw, unconverted location, so that
 * ProvinceCallback can set the province.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.location.Location;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.location.Coordinate;
import com.syvonix.lib.applet.location.LocationCallback;
import com.syvonix.lib.applet.location.LocationHelper;

import kotlin.jvm.internal.Intrinsics;

public final class GrayLocationCallback implements LocationCallback {
    @Override
    public void onLocation(Location location) {
        if (location != null) {
            Coordinate wgs84ToGcj02 = GrayVersionManager.access$resolveCoordinateConverter(GrayVersionManager.INSTANCE).wgs84ToGcj02(location.getLatitude(), location.getLongitude());
            double latitude = wgs84ToGcj02.getLatitude();
            double longitude = wgs84ToGcj02.getLongitude();
            FinAppTrace.d("GrayVersionManager", "getLocation succeed : " + longitude + " & " + latitude);
            // These keys overwrite any earlier fix, so params holds only the latest coordinates.
            GrayVersionManager.access$getParams$p(GrayVersionManager.INSTANCE).put("longitude", Double.valueOf(longitude));
            GrayVersionManager.access$getParams$p(GrayVersionManager.INSTANCE).put("latitude", Double.valueOf(latitude));
            LocationHelper locationHelper = GrayVersionManager.locationHelper;
            if (locationHelper != null) {
                locationHelper.reverseGeocode(location, ProvinceCallback.INSTANCE);
                return;
            }
            return;
        }
        // Reached only with a null location; this Kotlin check throws instead of storing anything.
        Intrinsics.checkParameterIsNotNull(location, "location");
    }

    @Override
    public void onFailure() {
        // Failure only logs, and params keep whatever coordinates an earlier fix stored.
        FinAppTrace.d("GrayVersionManager", "getLocation failed");
    }
}
