/*
 * Starts a location request. fetchLocation builds a fresh LocationHelper on the application,
 * stores it in GrayVersionManager.locationHelper and hands it a new GrayLocationCallback. invoke
 * just runs fetchLocation so the class can serve as a Kotlin zero-argument function.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.location.LocationHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LocationFetchTask extends Lambda implements Function0 {

    public static final LocationFetchTask INSTANCE = new LocationFetchTask();

    public LocationFetchTask() {
        super(0);
    }

    @Override
    public Object invoke() {
        fetchLocation();
        return Unit.INSTANCE;
    }

    public final void fetchLocation() {
        Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (app != null) {
            // Keeping the helper on the manager lets GrayLocationCallback reuse it for reverse
            // geocoding; each call replaces the previous helper.
            GrayVersionManager.locationHelper = new LocationHelper(app);
            LocationHelper locationHelper = GrayVersionManager.locationHelper;
            if (locationHelper != null) {
                locationHelper.requestLocation(new GrayLocationCallback());
            }
        } else {
            // Without an application this throws NullPointerException before any request is made.
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
