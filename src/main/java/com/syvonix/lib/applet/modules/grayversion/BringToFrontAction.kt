package com.syvonix.lib.applet.modules.grayversion

import android.app.ActivityManager
import android.content.Context

internal class BringToFrontAction(private val activity: RequestLocationPermissionsActivity) : () -> Unit {
    override fun invoke() {
        // Without an ActivityManager nothing happens; the flag marks the move as not
        // user-initiated.
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        activityManager?.moveTaskToFront(activity.taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
    }
}
