/*
 * Checks and requests Android runtime permissions for an Activity, then reports the outcome
 * through optional callbacks. Permissions already granted are dropped first. A configuration flag
 * can stop any prompt; it is read from AppDataSource inside the applet process and from the
 * FinAppClient config elsewhere. If a rationale callback is given, it can show an explanation
 * before the system prompt. A separate helper only checks grants, and a default handler offers to
 * open the app's settings page.
 */
package com.syvonix.lib.applet.modules.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.external.permission.rx.RxPermissions
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.main.AppDataSource

/**
 * JvmOverloads lets Java callers leave out the trailing defaulted callbacks; Kotlin callers must
 * pass them by name because they follow the vararg.
 */
@JvmOverloads
fun Activity.checkPermissions(
        vararg permission: String,
        granted: (() -> Unit)? = null,
        showRationale: ((activity: Activity, permission: Array<out String>, request: () -> Unit) -> Unit)? = null,
        denied: ((activity: Activity) -> Unit) = ::onPermissionDenied,
        refuseAny: (() -> Unit)? = null,
        disableRequestPermissions: (() -> Unit)? = null
) {
    // Runs on the UI thread because RxPermissions is built here and later callbacks may touch the
    // activity.
    runOnUiThread {
        val rxPermissions = RxPermissions(this)
        val permissionNeedRequest = permission
                .filterNot { rxPermissions.isGranted(it) }
                .toTypedArray()
        // For example, asking for CAMERA when it is already granted calls granted at once and
        // shows no prompt.
        if (permissionNeedRequest.isEmpty()) {
            granted?.invoke()
            return@runOnUiThread
        }
        if (FinAppProcess.CREATOR.isFinAppProcess(this)) {
            if (AppDataSource.INSTANCE.isPermissionRequestDisabled()) {
                disableRequestPermissions?.invoke()
                return@runOnUiThread
            }
        } else {
            // A null config fails the == true test, so prompting stays allowed.
            if (FinAppClient.INSTANCE.`getFinAppConfig$finapplet_release`()
                            ?.isDisableRequestPermissions == true) {
                disableRequestPermissions?.invoke()
                return@runOnUiThread
            }
        }
        // Wrapped in a lambda so it can run now or be passed to showRationale, which must call it
        // to continue.
        val request: () -> Unit = {
            rxPermissions
                    .request(*permissionNeedRequest)
                    .toList()
                    .subscribe { list ->
                        when {
                            list.all { it.granted } -> granted?.invoke()
                            list.any { !it.granted } -> refuseAny?.invoke()
                            list.none { it.shouldShowRationale } -> denied(this)
                        }
                    }
        }
        if (showRationale != null) {
            // One pending permission that needs a rationale is enough to route through
            // showRationale.
            val shouldShowRationale =
                    permissionNeedRequest.any {
                        ActivityCompat.shouldShowRequestPermissionRationale(this,
                                it)
                    }
            if (shouldShowRationale) {
                showRationale.invoke(this, permissionNeedRequest, request)
            } else {
                request.invoke()
            }
        } else {
            request.invoke()
        }
    }
}

/**
 * With no arguments, all() returns true.
 */
fun Context.isPermissionGranted(vararg permission: String): Boolean {
    return permission.all {
        ContextCompat.checkSelfPermission(this, it) ==
                PackageManager.PERMISSION_GRANTED
    }
}

fun onPermissionDenied(activity: Activity) {
    AlertDialog.Builder(activity)
            .setMessage("您拒绝了权限申请,请前往设置页面开启权限")
            .setNegativeButton("取消") { _, _ -> }
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", activity.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Without this check, a device with no matching settings screen would make
                // startActivity throw.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
            .show()
}
