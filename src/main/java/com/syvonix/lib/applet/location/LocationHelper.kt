/*
 * Fetches a single device location by racing two location managers and passing one outcome to the
 * caller's LocationCallback. requestLocation requires an enabled network or GPS provider and
 * location permission, asking an Activity for permission when it is missing. startLocation then
 * resets the shared volatile flags and launches both managers. Each manager's wrapper callback
 * reads and writes those flags to decide what reaches the caller. Geocoding, stopping and activity
 * results go only to the smart manager.
 */
package com.syvonix.lib.applet.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.Toast
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted

class LocationHelper(
    private val context: Context
) {
    /**
     * Set by whichever wrapper reports success first; once true, every later success or failure
     * from either manager is dropped.
     */
    @Volatile
    private var locationResolved = false
    /**
     * Each failure flag records that one manager has failed; a failure reaches the caller only
     * when a wrapper finds the other flag already set.
     */
    @Volatile
    private var normalFailed = false
    @Volatile
    private var smartFailed = false

    /**
     * Created lazily, so neither manager exists until a location request or delegated call first
     * needs it.
     */
    private val normalLocationManager by lazy {
        NormalLocationManager()
    }
    private val smartLocationManager by lazy {
        SmartLocationManager(context)
    }

    fun reverseGeocode(location: Location?, reversedLocation: (String) -> Unit) {
        smartLocationManager.reverseGeocode(location, reversedLocation)
    }

    fun requestLocation(
        callback: LocationCallback
    ) {
        // With both network and GPS providers off, the caller gets a toast and an immediate
        // failure, and no permission is asked.
        if (!isLocationEnabled(context)) {
            Toast.makeText(context, R.string.fin_applet_open_location_service_tip, Toast.LENGTH_SHORT).show()
            return callback.onFailure()
        }

        if (context.isPermissionGranted(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            startLocation(callback)
        } else {
            if (context is Activity) {
                // Only the granted branch starts location. Both refuseAny and denied report
                // failure.
                context.checkPermissions(
                    *arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    granted = {
                        startLocation(callback)
                    },
                    refuseAny = {
                        callback.onFailure()
                    },
                    denied = {
                        callback.onFailure()
                    }
                )
            } else {
                // A non-Activity context cannot show the permission prompt, so the request fails
                // at once.
                callback.onFailure()
            }
        }
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    }

    private fun requestNormalLocation(callback: LocationCallback) {
        normalLocationManager.requestLocation(context, true, object : LocationCallback {
            override fun onLocation(location: Location) {
                if (locationResolved) return
                locationResolved = true
                callback.onLocation(location)
                FinAppTrace.d("LocationHelper", "normal location succeed")
            }

            override fun onFailure() {
                if (locationResolved) return
                normalFailed = true
                FinAppTrace.d("LocationHelper", "normal location failed")
                // Example: smart fails first, setting smartFailed while normalFailed is still
                // false, so nothing is reported; when normal then fails, it sees smartFailed true
                // and reports the single failure.
                if (smartFailed) {
                    callback.onFailure()
                }
            }
        })
    }

    private fun requestSmartLocation(callback: LocationCallback) {
        smartLocationManager.requestLocation(object : LocationCallback {
            override fun onLocation(location: Location) {
                if (locationResolved) return
                locationResolved = true
                callback.onLocation(location)
                FinAppTrace.d("LocationHelper", "smart location succeed")
            }

            override fun onFailure() {
                if (locationResolved) return
                smartFailed = true
                FinAppTrace.d("LocationHelper", "smart location failed")
                if (normalFailed) {
                    callback.onFailure()
                }
            }
        })
    }

    // Both providers run at once; the first success wins, failure is reported once both have failed
    private fun startLocation(callback: LocationCallback) {
        // Flags are cleared on every start so state left by an earlier request does not block or
        // end this one.
        locationResolved = false
        normalFailed = false
        smartFailed = false
        requestSmartLocation(callback)
        requestNormalLocation(callback)
    }

    fun stop() {
        smartLocationManager.stopLocation()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback?) {
        smartLocationManager.onActivityResult(requestCode, resultCode, data, callback)
    }
}
