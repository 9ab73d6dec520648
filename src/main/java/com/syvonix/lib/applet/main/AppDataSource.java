/*
 * Holds the running applet's state in static fields behind a singleton INSTANCE whose methods read
 * and write them, so every caller in the process shares one copy. An activity clears the
 * per-applet part with reset, then fills in config, info, process, domain checker and start
 * parameters through the setters. The recordLaunchBegin, recordPageReady and recordLaunchEnd
 * timestamps feed getAppLaunchDuration, and registerLifecycle forwards foreground and background
 * changes to the AIDL server as resume and pause actions. It also resolves the WebView user agent,
 * sets a per-process WebView data directory suffix, reads framework info and loads the applet
 * avatar.
 */
package com.syvonix.lib.applet.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.device.ForegroundTracker;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.image.target.DrawableTarget;
import com.syvonix.lib.applet.image.target.ImageLoader;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.utils.ProcessUtils;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AsyncKt;

public final class AppDataSource {
    private static final String TAG = "FinAppDataSource";

    public static FinAppConfig finAppConfig;
    public static FinAppInfo finAppInfo;
    public static FinAppProcess finAppProcess;
    public static DomainChecker domainChecker;
    public static long launchBeginTime;
    public static long pageReadyTime;
    public static long launchEndTime;
    public static boolean isNavigating;
    public static FinAppInfo.StartParams currentStartParams;
    public static FinAppInfo.StartParams startParams;
    /**
     * Volatile and kept per process: setWebViewDataDirectorySuffix sets it once and reset never
     * clears it, so later calls in the same process do nothing.
     */
    public static volatile String webViewDataDirectorySuffix;
    /**
     * Guards registerLifecycle so the tracker and its listener are added only once per process.
     */
    public static boolean lifecycleRegistered;
    public static boolean privacyAccepted;
    public static final AppDataSource INSTANCE = new AppDataSource();

    /**
     * Clears the per-applet state before an applet activity fills it in. The WebView data suffix,
     * lifecycle registration and privacy flag are per process and stay.
     */
    public static void reset() {
        finAppConfig = null;
        finAppInfo = null;
        finAppProcess = null;
        domainChecker = null;
        launchBeginTime = 0L;
        pageReadyTime = 0L;
        launchEndTime = 0L;
        isNavigating = false;
        currentStartParams = null;
        startParams = null;
    }

    /**
     * The listener keeps the activity passed on the first call, and later calls return at once,
     * even with other activities. Both callbacks read the appId from finAppInfo when the event
     * fires, so finAppInfo must be set by then.
     */
    public final void registerLifecycle(final FinAppBaseActivity activity) {
        if (!lifecycleRegistered) {
            lifecycleRegistered = true;
            ForegroundTracker.INSTANCE.register(activity.getApplication());
            ForegroundTracker.INSTANCE.addListener(new ForegroundTracker.ForegroundListener() {
                @Override
                public void onForeground() {
                    String appId = INSTANCE.getFinAppInfo().getAppId();
                    FinAppTrace.d(TAG, "onBecameForeground : " + appId);
                    activity.invokeAidlServerApi("onAppResume", new ResumeEventAction(appId));
                }

                @Override
                public void onBackground() {
                    String appId = INSTANCE.getFinAppInfo().getAppId();
                    FinAppTrace.d(TAG, "onBecameBackground : " + appId);
                    activity.invokeAidlServerApi("onAppPause", new PauseEventAction(appId));
                }
            });
        }
    }

    /**
     * Measures from the later of launch begin and page ready to launch end. For example, begin
     * 1000, ready 1400 and end 1900 give 1900 - 1400 = 500 ms; with pageReadyTime still 0 it
     * measures from begin. The result only means something after recordLaunchEnd.
     */
    public final long getAppLaunchDuration() {
        long timeTopExclude = Math.max(launchBeginTime, pageReadyTime);
        FinAppTrace.d(
                TAG,
                "getAppLaunchDuration  : " + launchBeginTime + ", " + pageReadyTime + ", " + timeTopExclude
        );
        return launchEndTime - timeTopExclude;
    }

    public final void setDomainChecker(DomainChecker domainChecker) {
        AppDataSource.domainChecker = domainChecker;
    }

    public final DomainChecker getDomainChecker() {
        return domainChecker;
    }

    public final FinAppConfig getFinAppConfig() {
        return finAppConfig;
    }

    public final FinAppInfo getFinAppInfo() {
        return finAppInfo;
    }

    public final FinAppProcess getFinAppProcess() {
        return finAppProcess;
    }

    public final FinAppInfo.StartParams getStartParams() {
        return startParams;
    }

    public final FinAppInfo.StartParams getCurrentStartParams() {
        return currentStartParams;
    }

    public final void setFinAppConfig(FinAppConfig finAppConfig) {
        AppDataSource.finAppConfig = finAppConfig;
    }

    public final void setFinAppInfo(FinAppInfo finAppInfo) {
        AppDataSource.finAppInfo = finAppInfo;
    }

    public final void setFinAppProcess(FinAppProcess finAppProcess) {
        AppDataSource.finAppProcess = finAppProcess;
    }

    /**
     * Writes both startParams and currentStartParams, so the two getters agree right after this
     * call.
     */
    public final void setStartParams(FinAppInfo.StartParams startParams) {
        AppDataSource.startParams = startParams;
        currentStartParams = startParams;
    }

    public final boolean isNavigating() {
        return isNavigating;
    }

    /**
     * False while no config has been set; isPermissionRequestDisabled behaves the same way.
     */
    public final boolean isDebugMode() {
        FinAppConfig config = finAppConfig;
        return config != null && config.isDebugMode();
    }

    public final boolean isPermissionRequestDisabled() {
        FinAppConfig config = finAppConfig;
        return config != null && config.isDisableRequestPermissions();
    }

    public final void setPrivacyAccepted(boolean privacyAccepted) {
        AppDataSource.privacyAccepted = privacyAccepted;
    }

    public final boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * Only the first call after reset records a time, because launchBeginTime stays non-zero until
     * reset clears it. Later calls neither move the start nor touch isNavigating.
     */
    public final void recordLaunchBegin() {
        if (launchBeginTime == 0L) {
            launchBeginTime = System.currentTimeMillis();
            isNavigating = false;
        }
    }

    public final void recordPageReady() {
        pageReadyTime = System.currentTimeMillis();
        isNavigating = false;
    }

    /**
     * Sets isNavigating to true, while recordLaunchBegin and recordPageReady set it back to false.
     */
    public final void recordLaunchEnd() {
        launchEndTime = System.currentTimeMillis();
        isNavigating = true;
    }

    /**
     * Returns null when FrameworkManager yields null or empty JSON; otherwise parses it with the
     * shared Gson from Singletons.
     */
    public final FrameworkInfo getFrameworkInfo(Context context) {
        String json = new FrameworkManager().readFrameworkInfo(context);
        if (!TextUtils.isEmpty(json)) {
            return Singletons.getGson().fromJson(json, FrameworkInfo.class);
        }
        return null;
    }

    public final String getFrameworkVersion(Context context) {
        FrameworkInfo info = getFrameworkInfo(context);
        return info != null ? info.getVersion() : null;
    }

    /**
     * In the main process a set finAppConfig decides the result; otherwise, or when that config is
     * null, the config held by FinAppClient is used. Never returns null: a missing config or user
     * agent gives an empty string.
     */
    public final String getWebViewUserAgent(Context context) {
        if (FinAppTrace.isMainProcess(context)) {
            FinAppConfig config = finAppConfig;
            if (config != null) {
                String userAgent = config.getCustomWebViewUserAgent();
                return userAgent == null ? "" : userAgent;
            }
        }
        String userAgent = null;
        FinAppConfig clientConfig = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        if (clientConfig != null) {
            userAgent = clientConfig.getCustomWebViewUserAgent();
        }
        return userAgent == null ? "" : userAgent;
    }

    /**
     * Android requires WebView.setDataDirectorySuffix to run once per process, before any WebView
     * is created there. The null check makes this method act only on its first call per process,
     * and below API 28 it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public final void setWebViewDataDirectorySuffix(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // TODO FIXME 考虑多进程同时创建会不会有问题
            if (webViewDataDirectorySuffix == null) {
                // The process name keys the suffix, so each process gets its own WebView data
                // directory. When it is null or StringsKt.isBlank(suffix) holds, the context's class name is
                // used instead.
                webViewDataDirectorySuffix = ProcessUtils.getCurrentProcessName(context);
                String suffix = webViewDataDirectorySuffix;
                if (suffix == null || StringsKt.isBlank(suffix)) {
                    webViewDataDirectorySuffix = context.getClass().getSimpleName();
                }
                FinAppTrace.d(
                        TAG,
                        "webViewDataDirectorySuffix : " + webViewDataDirectorySuffix
                );
                try {
                    // A failure, such as a WebView already created in this process, is only
                    // logged, and the suffix field keeps the value it was given.
                    WebView.setDataDirectorySuffix(webViewDataDirectorySuffix);
                } catch (Exception error) {
                    error.printStackTrace();
                    FinAppTrace.e(
                            TAG,
                            "setDataDirectorySuffix : " + error.getLocalizedMessage()
                    );
                }
            }
        }
    }

    /**
     * finAppInfo must be non-null when this is called, because its avatar URL is read first. On
     * load failure the ImageView keeps whatever it already showed.
     */
    public final void loadAppAvatar(final Context context, final ImageView imageView, int placeholder) {
        ImageLoader.Companion.get(context).load(
                finAppInfo.getAppAvatar(),
                new DrawableTarget() {
                    @Override
                    public void onLoadSuccess(final Drawable r) {
                        // Apply the drawable on the main thread
                        AsyncKt.runOnUiThread(context, receiver -> {
                            imageView.setImageDrawable(r);
                            return Unit.INSTANCE;
                        });
                    }

                    @Override
                    public void onLoadFailure() {
                    }
                }
        );
    }
}
