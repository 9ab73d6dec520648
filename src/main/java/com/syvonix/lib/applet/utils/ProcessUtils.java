/*
 * Looks up processes in the ActivityManager's running-process list, either to get the name of the
 * process with a given pid (including the current one) or to test whether a pid is in that list.
 */
package com.syvonix.lib.applet.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {

    public static final String getCurrentProcessName(Context context) {
        int myPid = Process.myPid();
        return getProcessName(context, myPid);
    }

    public static final boolean isProcessAlive(Context context, int pid) {
        boolean isAlive = false;
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        // Guards against getSystemService returning something other than an ActivityManager; in
        // that case the method reports false.
        ActivityManager activityManager = service instanceof ActivityManager ? (ActivityManager) service : null;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                // Scans the whole list without stopping early. A single match is enough to return
                // true.
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    if (processInfo.pid == pid) {
                        isAlive = true;
                    }
                }
            }
        }
        return isAlive;
    }

    public static final String getProcessName(Context context, int pid) {
        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = service instanceof ActivityManager ? (ActivityManager) service : null;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                ActivityManager.RunningAppProcessInfo processInfo = null;
                // Stops at the first entry with a matching pid.
                for (ActivityManager.RunningAppProcessInfo pi : processInfoList) {
                    if (pi.pid == pid) {
                        processInfo = pi;
                        break;
                    }
                }
                // Null when no running process has this pid.
                return processInfo != null ? processInfo.processName : null;
            }
        }
        // Also null when the ActivityManager or the running-process list is unavailable.
        return null;
    }
}
