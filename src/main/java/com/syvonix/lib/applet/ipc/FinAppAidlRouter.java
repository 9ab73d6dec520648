/*
 * Routes host-side requests to applet processes through a bound service and the process pool. init
 * binds the service and queues a process sync; the static connection callback stores the service
 * proxy and a volatile connected flag that every helper runnable reads. Public calls wrap their
 * work in small function objects and pass them to runWhenServiceConnected, which polls the flag
 * every 100 ms. Some calls first go through runWhenProcessReady, which waits for the app's process
 * to register. Launch entry points check the license and app id, report failures by toast and
 * event record, then start splash or home activities.
 */
package com.syvonix.lib.applet.ipc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.statusbar.NumberUtils;
import com.syvonix.lib.applet.statusbar.IntentUtils;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.utils.ProcessUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class FinAppAidlRouter {

    /**
     * Singleton that the helper classes use to call back into the package-private methods below.
     */
    public static final FinAppAidlRouter instance = new FinAppAidlRouter();

    /**
     * The Gson is built on first use by GsonProvider and then shared by every caller of getGson.
     */
    final Gson getGson() {
        return (Gson) gsonLazy.getValue();
    }

    /**
     * Written by the connection callbacks on the main thread and read by polling threads; volatile
     * makes each write visible to the pollers without locking.
     */
    public static volatile boolean serviceConnected;

    /**
     * Each runnable reads this once into a local and null-checks it before making a call.
     */
    public static volatile FinAppAIDLService aidlService;

    /**
     * Kotlin's default lazy runs GsonProvider at most once, under a lock, on the first getValue.
     */
    public static final Lazy gsonLazy = LazyKt.lazy(GsonProvider.INSTANCE);
    public static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("FinAppAIDLRouter", "onServiceConnected");
            FinAppAIDLService proxy = null;
            // Any other binder type leaves proxy null, yet the flag below still becomes true.
            if (service instanceof AppletIpcService) {
                proxy = ((AppletIpcService) service).getService();
            }
            // The proxy is published before the flag, so a poller that sees serviceConnected as
            // true also sees this reference.
            aidlService = proxy;
            serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag drops, and aidlService keeps its last value; polls started after this
            // wait again.
            serviceConnected = false;
            Log.d("FinAppAIDLRouter", "onServiceDisconnected");
        }
    };

    /**
     * Binding is asynchronous, so the sync step queued by initProcesses depends on
     * runWhenServiceConnected waiting for the callback.
     */
    public final void init(@NonNull Application application) {
        bindAidlService(application);
        initProcesses(application);
    }

    public final void clearProcesses() {
        FinAppProcessPool.INSTANCE.killAllApps();
    }

    public final void capturePicture(@NonNull FinAppProcess finAppProcess,
                                     @NonNull final BitmapCallback.BitmapCallbackStub bitmapCallback) {
        // The capture waits for the connection; if the service is not connected within the 20-tick
        // window, the request is dropped.
        runWhenServiceConnected("capturePicture", new CapturePictureRunnable(finAppProcess, bitmapCallback));
    }

    public final void closeApplet(@NonNull FinAppProcess finAppProcess) {
        runWhenServiceConnected("closeApplet", new CloseAppletRunnable(finAppProcess));
    }

    public final void dispatchWebSubscribeCallback(@NonNull FinAppProcess finAppProcess, String apiName,
                                                   String param, int viewId,
                                                   @NonNull final ApiCallback.ApiCallbackStub apiCallback) {
        runWhenServiceConnected("webSubscribeCallbackHandler",
                new WebSubscribeRunnable(finAppProcess, apiName, param, viewId, apiCallback));
    }

    public final void dispatchServiceSubscribeCallback(@NonNull FinAppProcess finAppProcess, String apiName,
                                                       String param, int viewId,
                                                       @NonNull ApiCallback.ApiCallbackStub apiCallback) {
        runWhenServiceConnected("serviceSubscribeCallbackHandler",
                new ServiceSubscribeRunnable(finAppProcess, apiName, param, viewId, apiCallback));
    }

    /**
     * CheckResult is suppressed because the Rx subscriptions are never kept or disposed; each poll
     * ends on its own.
     */
    @SuppressLint("CheckResult")
    public final void showAlert(@NonNull String appId, @NonNull String title, @NonNull String message) {
        // Two waits are chained here: the consumer runs once the process exists, and it then
        // queues the service call behind the connection wait.
        runWhenProcessReady(appId, new GetInfoFailedConsumer(title, message));
    }

    @SuppressLint("CheckResult")
    public final void notifyAppletInfo(@NonNull String appId, @NonNull String appInfo, boolean hasNewVersion) {
        runWhenProcessReady(appId, new GetInfoSucceededConsumer(appInfo, hasNewVersion));
    }

    @SuppressLint("CheckResult")
    public final void notifyDownloadFailure(@NonNull String appId) {
        runWhenProcessReady(appId, DownloadFailedConsumer.INSTANCE);
    }

    @SuppressLint("CheckResult")
    public final void notifyDownloadSuccess(@NonNull String appId) {
        runWhenProcessReady(appId, DownloadSucceededConsumer.INSTANCE);
    }

    @SuppressLint("CheckResult")
    public final void navigateBack(@NonNull String appId, String param) {
        runWhenProcessReady(appId, new NavigateBackConsumer(param));
    }

    public final void removeProcess(@NonNull String appId) {
        FinAppProcessPool.INSTANCE.finishApp(appId);
    }

    @SuppressLint("CheckResult")
    public final void launchApplet(@NonNull Context context,
                                   @NonNull FinAppInfo appInfo, boolean isEntryPath) {
        String appId = appInfo.getAppId();
        String version = appInfo.getAppVersion();
        int eventId = appInfo.getSequence();
        boolean isGrayVersion = appInfo.isGrayVersion();

        // The license check runs first, then the app-id check; each failure is toasted and
        // recorded through reportLoadFailure, and the launch stops.
        if (!FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            String msg = context.getString(R.string.fin_applet_app_key_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }

        // A null, empty or whitespace-only id is rejected here, before any pool lookup.
        if (appId == null || StringsKt.isBlank(appId)) {
            String msg = context.getString(R.string.fin_applet_app_id_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }

        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);

        if (finAppProcess == null) {
            // No process yet: poll the pool every 100 ms for up to 100 ticks, the last at 9.9 s.
            // Completion, whether from a found process or a timeout, reaches SplashStartRunnable
            // on the main thread.
            Observable.intervalRange(0, 100, 0, 100, TimeUnit.MILLISECONDS)
                    .takeUntil(new SplashProcessExistPredicate(appId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SplashProcessLogger.INSTANCE, SplashErrorLogger.INSTANCE,
                            new SplashStartRunnable(appId, appInfo, isEntryPath));
        } else {
            // The process is already in splash, so it goes straight to splashToHome without
            // polling.
            if (finAppProcess.isSplashActivity()) {
                splashToHome(finAppProcess, appInfo, isEntryPath);
            } else {
                // The process exists but is not in splash: wait up to 50 ticks, about 4.9 s, for
                // it to enter splash, then hand off to DelayedSplashRunnable.
                Observable.intervalRange(0, 50, 0, 100, TimeUnit.MILLISECONDS)
                        .takeUntil(new SplashInSplashPredicate(appId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SplashInSplashLogger.INSTANCE, SplashInSplashErrorLogger.INSTANCE,
                                new DelayedSplashRunnable(appId, appInfo, isEntryPath));
            }
        }
    }

    public final void openApplet(@NonNull Context context, @NonNull FinAppInfo appInfo) {
        String appId = appInfo.getAppId();
        String version = appInfo.getAppVersion();
        int eventId = appInfo.getSequence();
        boolean isGrayVersion = appInfo.isGrayVersion();

        if (!FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            String msg = context.getString(R.string.fin_applet_app_key_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }

        if (appId == null || StringsKt.isBlank(appId)) {
            String msg = context.getString(R.string.fin_applet_app_id_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }

        // These config and info extras reach only the cold-start branch; the hot-start intent
        // below is built fresh and carries only isHotStart.
        Intent intent = new Intent()
                .putExtra("finAppConfig", getGson().toJson(FinAppClient.INSTANCE.getFinAppConfig$finapplet_release()))
                .putExtra("finAppInfo", getGson().toJson(appInfo));
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appInfo.getAppId());
        Intent startIntent;
        if (finAppProcess == null) {
            startIntent = intent.setClassName(context, FinAppProcessPool.INSTANCE.nextAppSplashActivityName());
        } else {
            // A process already past its splash activity is brought forward by sending it the app
            // info instead of starting an activity.
            if (!finAppProcess.isSplashActivity()) {
                moveAppToFront(finAppProcess, appInfo);
                return;
            }
            // A hot start reuses the splash activity of the process that still runs
            String processName = ProcessUtils.getProcessName(context, finAppProcess.getProcessId());
            // A null or blank process name counts as no running process, so a fresh splash slot is
            // taken.
            boolean isProcessExist = !(processName == null || StringsKt.isBlank(processName));
            String activityClassName;
            if (isProcessExist) {
                // Only the final character of the name is parsed. For example, a name ending in
                // '1' selects slot 1, while a non-digit ending throws NumberFormatException.
                activityClassName = FinAppProcessPool.INSTANCE.getAppSplashActivityName(
                        Integer.parseInt(String.valueOf(processName.charAt(processName.length() - 1))));
            } else {
                activityClassName = FinAppProcessPool.INSTANCE.nextAppSplashActivityName();
            }
            startIntent = new Intent().setClassName(context, activityClassName).putExtra("isHotStart", isProcessExist);
        }
        // Both branches start the activity in single-task form and then apply the shared
        // transition animation.
        IntentUtils.startBy(IntentUtils.singleTask(startIntent), context);
        DisplayUtils.overridePendingTransition(context,
                AnimKt.getActivityTransitionAnim().getEnterAnim(),
                AnimKt.getActivityTransitionAnim().getExitAnim());
    }

    private void bindAidlService(@NonNull Application application) {
        final String packageName = application.getPackageName();
        // The action is the app's package name plus a fixed suffix, and setPackage limits
        // resolution to this app's package; BIND_AUTO_CREATE creates the service if it is not
        // running.
        Intent bindIntent = new Intent().setPackage(packageName).setAction(packageName + ".action.APP_AIDL_SERVER");
        application.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Package-private second hops, called by the consumers after runWhenProcessReady; each one
     * defers its service call until the connection is up.
     */
    void onDownloadAppletFailure(@NonNull FinAppProcess finAppProcess) {
        runWhenServiceConnected("onDownloadAppletFailure", new DownloadFailedRunnable(finAppProcess));
    }

    void onDownloadAppletSuccess(@NonNull FinAppProcess finAppProcess) {
        runWhenServiceConnected("onDownloadAppletSuccess", new DownloadSucceededRunnable(finAppProcess));
    }

    void onGetAppletInfoFailure(@NonNull FinAppProcess finAppProcess,
                                @NonNull String title, @NonNull String message) {
        runWhenServiceConnected("onGetAppletInfoFailure", new GetInfoFailedRunnable(finAppProcess, title, message));
    }

    void onGetAppletInfoSuccess(@NonNull FinAppProcess finAppProcess,
                                @NonNull String appInfo, boolean hasNewVersion) {
        runWhenServiceConnected("onGetAppletInfoSuccess", new GetInfoSucceededRunnable(finAppProcess, appInfo, hasNewVersion));
    }

    void onNavigateBackApp(@NonNull FinAppProcess finAppProcess, String appId) {
        runWhenServiceConnected("onNavigateBackApp", new NavigateBackRunnable(finAppProcess, appId));
    }

    private void initProcesses(@NonNull Application application) {
        // The pool refresh runs at once on the caller's thread, while the sync with the service is
        // queued behind the connection wait.
        FinAppProcessPool.INSTANCE.refreshProcessCount(application);
        runWhenServiceConnected("syncFinAppProcesses", SyncProcessesRunnable.INSTANCE);
    }

    /**
     * 切回前台
     *
     * @param finAppProcess FinAppProcess 对象
     * @param appInfo       FinAppInfo 对象
     */
    private void moveAppToFront(FinAppProcess finAppProcess, FinAppInfo appInfo) {
        runWhenServiceConnected("moveAppToFront", new MoveAppToFrontRunnable(finAppProcess, appInfo));
    }

    /**
     * Reached from launchApplet directly or from the splash wait actions; isEntryPath becomes the
     * runnable's flag.
     */
    void splashToHome(@NonNull FinAppProcess finAppProcess, FinAppInfo finAppInfo, boolean isEntryPath) {
        runWhenServiceConnected("splashToHome", new SplashToHomeRunnable(finAppProcess, finAppInfo, isEntryPath));
    }

    @SuppressLint("CheckResult")
    private void runWhenServiceConnected(@NonNull String tag, Function0<Unit> block) {
        // Logged before polling, so the log shows whether the call had to wait.
        Log.d("FinAppAIDLRouter", tag + " isServiceConnected : " + serviceConnected);
        // Emits 20 ticks, the first at once and then every 100 ms, so the wait is bounded at about
        // 1.9 s; takeUntil ends it on the first tick where the flag is true. The block runs
        // asynchronously even when already connected, and with no observeOn it runs on the
        // interval's scheduler, not the main thread.
        Observable.intervalRange(0, 20, 0, 100, TimeUnit.MILLISECONDS)
                .takeUntil(ServiceConnectedPredicate.INSTANCE)
                .subscribeOn(Schedulers.io())
                .subscribe(new ServiceConnectedLogger(tag),
                        new ServiceConnectedErrorLogger(tag),
                        new InvokeWhenConnectedRunnable(tag, block));
    }

    @SuppressLint("CheckResult")
    private void runWhenProcessReady(@NonNull String appId, Function1<? super FinAppProcess, Unit> block) {
        FinAppTrace.d("FinAppAIDLRouter", "alert finAppProcess : " + FinAppProcessPool.INSTANCE.getFinAppProcess(appId));
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
        // Missing process: poll for up to 100 ticks, about 9.9 s, and finish on the main thread in
        // AlertProcessRunnable.
        if (finAppProcess == null) {
            Observable.intervalRange(0, 100, 0, 100, TimeUnit.MILLISECONDS)
                    .takeUntil(new AlertProcessExistPredicate(appId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AlertProcessLogger.INSTANCE, AlertErrorLogger.INSTANCE,
                            new AlertProcessRunnable(appId, block));
        } else {
            // Present process: the block runs synchronously on the caller's thread, unlike the
            // polled path, which ends on the main thread.
            block.invoke(finAppProcess);
        }
    }

    void reportLoadFailure(Context context, String appId, String version, int eventId,
                           boolean isGrayVersion, String msg) {
        // The toast and the event record use the same message, and the record is stamped with the
        // current wall-clock time in milliseconds.
        DisplayUtils.toastOnUiThread(context, msg);
        Singletons.getEventRecorder().recordAppletStartFail(appId, version, eventId, isGrayVersion,
                    msg, System.currentTimeMillis());
    }

    public final void loadAppletFramework(@NonNull Context context, @NonNull FinAppInfo appInfo, boolean openNewVersion) {
        String appId = appInfo.getAppId();
        String version = appInfo.getAppVersion();
        int eventId = appInfo.getSequence();
        boolean isGrayVersion = appInfo.isGrayVersion();

        if (!FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            String msg = context.getString(R.string.fin_applet_app_key_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }

        if (appId == null || StringsKt.isBlank(appId)) {
            String msg = context.getString(R.string.fin_applet_app_id_is_invalid);
            FinAppAidlRouter.instance.reportLoadFailure(context,
                    appId != null ? appId : "",
                    version != null ? version : "",
                    NumberUtils.orZero(Integer.valueOf(eventId)).intValue(),
                    isGrayVersion,
                    msg);
            return;
        }
        // Each call creates a new FrameworkManager and gives ensureFramework the open step and the
        // failure report; version and sequence reach LoadFailedRunnable raw, and that class
        // normalizes them itself.
        FrameworkManager framework = new FrameworkManager();
        framework.ensureFramework(context,
                new OpenAppletRunnable(appId, context, openNewVersion, appInfo),
                new LoadFailedRunnable(context, appId, version, eventId, isGrayVersion));
    }
}
