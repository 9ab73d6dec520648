package com.syvonix.lib.applet.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files, all in the app's private storage:
 * <pre>
 * filesDir/finapplet/applets/                   applets root (clearApplets deletes it)
 * filesDir/finapplet/applets/archives/          downloaded applet zips
 * filesDir/finapplet/applets/&lt;appId&gt;/source/   the unzipped applet, read by the pages
 * filesDir/finapplet/applets/&lt;appId&gt;/temp/     temporary files (finfile://tmp_...)
 * filesDir/finapplet/applets/&lt;appId&gt;/store/    saved files; "store" and "temp" differ only in
 *                                               that name (FileModuleHandler.openDocument)
 * filesDir/finapplet/framework/                 the unzipped framework pack
 * filesDir/finapplet/framework-archives/        downloaded framework zips
 * cacheDir/finapplet/                           downloads of the applets' APIs
 * </pre>
 * Every directory getter creates its directory.
 */
public final class StorageUtil {

    private static final String ROOT = "finapplet";

    private static File dir(File parent, String child) {
        File dir = new File(parent, child);
        dir.mkdirs();
        return dir;
    }

    public static File getAppletsRootDir(Context context) {
        return dir(new File(context.getFilesDir(), ROOT), "applets");
    }

    public static File getAppletsCacheDir(Context context) {
        return dir(context.getCacheDir(), ROOT);
    }

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static String getAppArchivesPath(Context context) {
        return dir(getAppletsRootDir(context), "archives").getAbsolutePath() + File.separator;
    }

    private static File getMiniAppDir(Context context, String appId) {
        return dir(getAppletsRootDir(context), appId);
    }

    public static File getMiniAppSourceDir(Context context, String appId) {
        return dir(getMiniAppDir(context, appId), "source");
    }

    public static File getMiniAppTempDir(Context context, String appId) {
        return dir(getMiniAppDir(context, appId), "temp");
    }

    public static File getMiniAppStoreDir(Context context, String appId) {
        return dir(getMiniAppDir(context, appId), "store");
    }

    /**
     * True once the applet's archive has been unzipped into its source directory.
     */
    public static boolean isUnzipped(Context context, String appId) {
        return isNotEmpty(getMiniAppSourceDir(context, appId));
    }

    public static File getFrameworkDir(Context context) {
        return dir(new File(context.getFilesDir(), ROOT), "framework");
    }

    public static String getFrameworkArchivesPath(Context context) {
        return dir(new File(context.getFilesDir(), ROOT), "framework-archives").getAbsolutePath();
    }

    /**
     * True once a framework pack has been unzipped.
     */
    public static boolean isFrameworkExists(Context context) {
        return isNotEmpty(getFrameworkDir(context));
    }

    private static boolean isNotEmpty(File dir) {
        String[] names = dir.list();
        return names != null && names.length > 0;
    }
}
