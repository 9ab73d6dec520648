/*
 * Server side of the applet IPC link: each incoming call from an applet process has its required
 * arguments checked and is handed to a shared singleton such as the client's applet handler,
 * lifecycle callback, event recorder, process pool, local database or trace. The wrapped service
 * supplies the Context for work posted to the main thread and keeps listener registrations. One
 * Gson, created on first use, parses start parameters from JSON and writes menu items as JSON.
 * Results go back as return values or through an ApiCallback supplied by the caller.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvonix.lib.applet.anim.Anim;
import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppManager;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.db.entity.DaoSession;
import com.syvonix.lib.applet.db.entity.FinApplet;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.greenrobot.greendao.AbstractDao;

import org.jetbrains.anko.AsyncKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 小程序服务端，为客户端提供小程序操作能力
 */
public final class AppletIpcService extends FinAppAidlServer.Stub {

    public static final KProperty[] gSonProperties;
    public final FinAppAIDLService service;
    /**
     * Holds the Gson built by GsonInitializer; getGson creates it on the first call and returns
     * that same instance afterwards.
     */
    public final Lazy gsonLazy = LazyKt.lazy(GsonInitializer.INSTANCE);

    static {
        PropertyReference1Impl gSonProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletIpcService.class), "gSon", "getGSon()Lcom/google/gson/Gson;");
        Reflection.property1(gSonProperty);
        gSonProperties = new KProperty[]{gSonProperty};
    }

    /**
     * A null service is rejected with an exception here, so later calls use it without checks.
     */
    public AppletIpcService(FinAppAIDLService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        this.service = service;
    }

    @Override
    public Map<String, String> getOpenedApps() {
        // Maps each registered native view key to the fully qualified name of its class. The map
        // is presized with mapCapacity so all entries fit without rehashing, keeps the source
        // iteration order, and is copied once more before return.
        Map<String, ? extends Class<?>> registerViews = FinAppClient.INSTANCE.getNativeViewManager().getRegisterViews();
        Map<String, String> openedApps = new LinkedHashMap<>(MapsKt.mapCapacity(registerViews.size()));
        for (Map.Entry<String, ? extends Class<?>> entry : registerViews.entrySet()) {
            openedApps.put(entry.getKey(), entry.getValue().getName());
        }
        return new LinkedHashMap<>(openedApps);
    }

    @Override
    public Map<String, Integer> getPageStack() {
        // The four entries pair the forward transition's enter and exit animations with those of
        // its reverse, under toFront and toBack keys.
        Anim enterAnimFromRight = AnimKt.getActivityTransitionAnim();
        Anim exitAnimToLeft = AnimKt.getActivityTransitionAnim().reverse();
        Pair[] animPairs = {
                new Pair<>("toFrontEnterAnim", enterAnimFromRight.getEnterAnim()),
                new Pair<>("toFrontExitAnim", enterAnimFromRight.getExitAnim()),
                new Pair<>("toBackEnterAnim", exitAnimToLeft.getEnterAnim()),
                new Pair<>("toBackExitAnim", exitAnimToLeft.getExitAnim())
        };
        return MapsKt.mapOf(animPairs);
    }

    @Override
    public void onPageLoaded(String appId) {
        // Counts one more use of the applet and stamps the current time, e.g. numberUsed 4 becomes
        // 5. When the session, the DAO or the stored row for appId is missing, nothing is written,
        // so unknown ids are ignored rather than inserted.
        DaoSession session = DaoSessionHolder.INSTANCE.getDaoSession();
        if (session != null) {
            AbstractDao dao = session.getFinAppletDao();
            if (dao != null) {
                FinApplet finApplet = (FinApplet) dao.load(appId);
                if (finApplet != null) {
                    finApplet.setNumberUsed(finApplet.getNumberUsed() + 1);
                    finApplet.setTimeLastUsed(System.currentTimeMillis());
                    // Writes the whole row back inside a transaction, replacing the loaded one by
                    // its key.
                    dao.insertOrReplaceInTx(finApplet);
                }
            }
        }
    }

    @Override
    public Map<String, String> getUserInfo() {
        return FinAppClient.INSTANCE.getAppletHandler().getUserInfo();
    }

    @Override
    public void onAppStarted(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        FinAppProcessPool.INSTANCE.setCurrentAppId(appId);
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onResume(appId);
    }

    @Override
    public void onAppResumed(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStart(appId);
    }

    @Override
    public void onAppStopped(final String appletId) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        // Posted through the service context to the main thread, because binder calls arrive on a
        // pool thread; the lambda uses the appletId captured from this call.
        AsyncKt.runOnUiThread(service, new Function1() {
            @Override
            public Object invoke(Object obj) {
                Context context = (Context) obj;
                Intrinsics.checkParameterIsNotNull(context, "$receiver");
                FinAppClient.INSTANCE.getAppletApiManager().startApplet(getService(), appletId);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onAppEvent(String appId, int event, String params, String fromAppId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(fromAppId, "fromAppId");
        // -1 marks a start without an event and becomes null; any other value is boxed and passed
        // on, e.g. 3 stays 3. params is parsed from JSON into start parameters. If no manager is
        // set, the call does nothing.
        final Integer intEvent = (event == -1) ? null : event;
        FinAppManager manager = FinAppClient.INSTANCE.getFinAppManager$finapplet_release();
        if (manager != null) {
            manager.startApp(service, appId, intEvent, getGson().fromJson(params, FinAppInfo.StartParams.class), fromAppId);
        }
    }

    @Override
    public void onAppPaused(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onPause(appId);
    }

    @Override
    public void onAppDestroyed(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStop(appId);
    }

    @Override
    public void attachProcess(FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // Registers the process by id, task, activity name and app id; preloadProcess does the
        // same, and releaseProcess removes using the same four values.
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(),
                finAppProcess.getTaskId(),
                finAppProcess.getActivityName(),
                finAppProcess.getAppId());
    }

    @Override
    public void preloadProcess(FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(),
                finAppProcess.getTaskId(),
                finAppProcess.getActivityName(),
                finAppProcess.getAppId());
    }

    @Override
    public void releaseProcess(FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppProcessPool.INSTANCE.removeApp(finAppProcess.getProcessId(),
                finAppProcess.getTaskId(),
                finAppProcess.getActivityName(),
                finAppProcess.getAppId());
    }

    @Override
    public void updateDuration(String appId, String pageName, long duration) {
        FinAppTrace.trace(appId, pageName, duration);
    }

    @Override
    public void registerCallback(String appletId, final ApiCallback callback) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Answers at once instead of storing the callback: the applet's registered menu items are
        // serialized to JSON and sent through onSuccess, which for a proxy is a binder call back
        // to the client.
        callback.onSuccess(getGson().toJson(FinAppClient.INSTANCE.getAppletHandler().getRegisteredMoreMenuItems(appletId)));
    }

    @Override
    public void onNavigationBarCloseButtonClicked(String appletId) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        // The handler runs on the main thread via the service context, not on the binder thread
        // that received the call.
        AsyncKt.runOnUiThread(service, new NavigationBarCloseAction(appletId));
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(String appletId, int index) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        AsyncKt.runOnUiThread(service, new MoreMenuItemClickAction(appletId, index));
    }

    @Override
    public void addBookmark(String currentAppId, String appletId, String toAppId) {
        Intrinsics.checkParameterIsNotNull(currentAppId, "appId");
        Intrinsics.checkParameterIsNotNull(toAppId, "toAppId");
        FinAppAidlRouter.instance.navigateBack(toAppId, appletId);
    }

    @Override
    public void registerListener(FinAppCallback finAppCallback) {
        Intrinsics.checkParameterIsNotNull(finAppCallback, "callback");
        // Listener bookkeeping lives in the service; this class only forwards.
        service.registerCallback(finAppCallback);
    }

    @Override
    public void unregisterListener(FinAppCallback finAppCallback) {
        Intrinsics.checkParameterIsNotNull(finAppCallback, "callback");
        service.unregisterCallback(finAppCallback);
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, String eventType, String eventName, long eventValue, String eventKey) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        // Version and key (the payload) are optional and become an empty string and an empty
        // object, so the recorder never receives null for them. Id, type and name are required.
        Singletons.getEventRecorder().recordApmMonitor(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, eventType, eventName, eventValue, eventKey != null ? eventKey : "{}");
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, String actionName, long actionValue) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        FinAppTrace.trace(appletId, "display");
        Singletons.getEventRecorder().recordAppletStartFail(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, actionName != null ? actionName : "", actionValue);
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, long actionTime, String actionName, long actionDuration) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Singletons.getEventRecorder().recordAppletStart(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, actionTime, actionName != null ? actionName : "", actionDuration);
    }

    /**
     * Page show and hide carry the same fields; this overload and the next differ only in which
     * recorder method receives them.
     */
    @Override
    public void trackEvent(String appletId, String appletVersion, int processId, boolean errorStart, String pageId, String pagePath, long actionDuration) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        Singletons.getEventRecorder().recordPageShow(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, pageId, pagePath, actionDuration);
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, String pageId, String pagePath, long actionDuration) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        Singletons.getEventRecorder().recordPageHide(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, pageId, pagePath, actionDuration);
    }

    /**
     * Records a sandbox crash; desc is required and a null version becomes empty.
     */
    @Override
    public void trackEvent(String appletId, String appletVersion, int processId, boolean errorStart, String desc, long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        Singletons.getEventRecorder().recordSandboxCrash(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, desc, timestamp);
    }

    @Override
    public void uploadSnapshot(String appInfo, Bitmap snapshot, ApiCallback apiCallback) {
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        Intrinsics.checkParameterIsNotNull(apiCallback, "callback");
        // The adapter turns the handler's share result into ApiCallback calls; snapshot is not
        // checked and is passed as is.
        FinAppClient.INSTANCE.getAppletHandler().shareAppMessage(appInfo, snapshot, new ShareCallbackAdapter(apiCallback));
    }

    private final Gson getGson() {
        Lazy lazy = gsonLazy;
        return (Gson) lazy.getValue();
    }

    /**
     * Used by the lambda in onAppStopped as the first argument to startApplet.
     */
    public final FinAppAIDLService getService() {
        return service;
    }
}
