package com.syvonix.lib.applet.modules.grayversion

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.Single

import java.util.concurrent.TimeUnit

/**
 * Every outcome of the location request finishes this activity; only a grant notifies
 * GrayVersionManager first.
 */
class RequestLocationPermissionsActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LocationPermissions"
    }

    @SuppressLint("CheckResult")
    private fun bringToFrontIfDenied() {
        // onStop also runs while finishing, so a closing activity schedules nothing.
        if (isFinishing || isDestroyed) {
            return
        }
        if (isPermissionGranted(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return
        }
        val action = BringToFrontAction(this)
        // Success and error callbacks run the same action, so a failure still brings the task
        // back.
        Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(BringToFrontOnTimer(action), BringToFrontOnError(action))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FinAppTrace.d(TAG, "onCreate")
        checkPermissions(*arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION),
            granted = { FinAppTrace.d(TAG, "granted"); GrayVersionManager.INSTANCE.requestLocationPermission(); finish() },
            refuseAny = { FinAppTrace.d(TAG, "refuseAny"); finish() },
            disableRequestPermissions = { FinAppTrace.d(TAG, "disableRequestPermissions"); finish() })
    }

    override fun onDestroy() {
        super.onDestroy()
        FinAppTrace.d(TAG, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        FinAppTrace.d(TAG, "onResume")
    }

    /**
     * Leaving the screen without granting location brings this task back to the front.
     */
    override fun onStop() {
        super.onStop()
        FinAppTrace.d(TAG, "onStop")
        bringToFrontIfDenied()
    }
}
