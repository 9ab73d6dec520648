/*
 * Receives either a resolved Location or a bare failure from a location request.
 */
package com.syvonix.lib.applet.location;

import android.location.Location;

public interface LocationCallback {

    void onLocation(Location location);

    void onFailure();
}
