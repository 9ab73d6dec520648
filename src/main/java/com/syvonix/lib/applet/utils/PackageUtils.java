/*
 * Reads details of an installed package through PackageManager: the display label for the current
 * or a given package, the current app's version name, and its package name. Each returns null when
 * the lookup throws.
 */
package com.syvonix.lib.applet.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageUtils {
    public static final String getAppName(Context context) {
        String packageName = context.getPackageName();
        // Uses the context's own package, so the result is this app's display label.
        return getAppName(context, packageName);
    }

    public static final String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.SIGNATURE_MATCH);
            return pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An unknown package name throws NameNotFoundException, which is logged and becomes
            // null.
            return null;
        }
    }

    public static final String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Can also be null when the package declares no version name.
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String getPackageName(Context context) {
        PackageManager pManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = pManager.getPackageInfo(context.getPackageName(), 0);
            // Flag 0 requests no extra package data; only the name from the lookup is returned.
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
