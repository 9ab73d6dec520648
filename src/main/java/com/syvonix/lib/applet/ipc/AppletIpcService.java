package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvonix.lib.applet.anim.Anim;
import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppManager;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.database.DaoSessionHolder;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.db.entity.DaoSession;
import com.syvonix.lib.applet.db.entity.FinApplet;

import d.b.a.a.c.f.p;
import d.b.b.k;

import f.k.c.t;
import f.k.c.y;
import f.n.i;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 小程序服务端，为客户端提供小程序操作能力
 */
public final class AppletIpcService extends FinAppAidlServer.Stub {

    /**
     * Property metadata for the lazily built gSon field. Slot 0 is its only entry and is read in
     * getGson().
     */
    public static final i[] gSonProperties;
    public final FinAppAIDLService service;
    /**
     * Built once by GsonInitializer on first use, then shared by every call on this service.
     */
    public final f.c_2 gsonLazy = p.a(GsonInitializer.INSTANCE);

    static {
        t gSonProperty = new t(y.a(AppletIpcService.class), "gSon", "getGSon()Lcom/google/gson/Gson;");
        y.a.a(gSonProperty);
        gSonProperties = new i[]{gSonProperty};
    }

    /**
     * A null service is never stored; construction ends by throwing instead.
     */
    public AppletIpcService(FinAppAIDLService service) {
        if (service == null) {
            f.k.c.i.a("service");
            throw null;
        }
        this.service = service;
    }

    @Override
    public Map<String, String> getOpenedApps() {
        // Keys are the registered view names. Values are reduced to class names, so the result
        // holds only strings.
        Map<String, ? extends Class<?>> registerViews = FinAppClient.INSTANCE.getNativeViewManager().getRegisterViews();
        Map<String, String> openedApps = new LinkedHashMap<>(p.b(registerViews.size()));
        for (Map.Entry<String, ? extends Class<?>> entry : registerViews.entrySet()) {
            openedApps.put(entry.getKey(), entry.getValue().getName());
        }
        // Returns a fresh LinkedHashMap in registry iteration order. An empty registry yields an
        // empty map.
        return new LinkedHashMap<>(openedApps);
    }

    @Override
    public Map<String, Integer> getPageStack() {
        // The front pair comes from the activity transition animation and the back pair from its
        // reverse().
        Anim enterAnimFromRight = AnimKt.getActivityTransitionAnim();
        Anim exitAnimToLeft = AnimKt.getActivityTransitionAnim().reverse();
        // Four fixed keys, inserted in this order, each mapped to the integer its animation
        // reports.
        f.d_2[] animPairs = {
                new f.d_2<>("toFrontEnterAnim", enterAnimFromRight.getEnterAnim()),
                new f.d_2<>("toFrontExitAnim", enterAnimFromRight.getExitAnim()),
                new f.d_2<>("toBackEnterAnim", exitAnimToLeft.getEnterAnim()),
                new f.d_2<>("toBackExitAnim", exitAnimToLeft.getExitAnim())
        };
        Map<String, Integer> pageStack;
        if (animPairs.length > 0) {
            pageStack = new LinkedHashMap<>(p.b(animPairs.length));
            p.a(pageStack, animPairs);
        } else {
            pageStack = p.a();
        }
        return pageStack;
    }

    @Override
    public void onPageLoaded(String appId) {
        // Usage stats change only when a session, the applet DAO and a stored record for appId all
        // exist. Otherwise the call does nothing.
        DaoSession session = DaoSessionHolder.INSTANCE.getDaoSession();
        if (session != null) {
            g.a.a.a_2 dao = session.getFinAppletDao();
            if (dao != null) {
                FinApplet finApplet = (FinApplet) dao.load(appId);
                if (finApplet != null) {
                    // Each page load counts as one use and stamps the last-used time in epoch
                    // milliseconds. The record is then written back in a transaction.
                    finApplet.setNumberUsed(finApplet.getNumberUsed() + 1);
                    finApplet.setTimeLastUsed(System.currentTimeMillis());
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
        if (appId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        // The pool's current app id is set before the host lifecycle callback is notified.
        FinAppProcessPool.INSTANCE.setCurrentAppId(appId);
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onResume(appId);
    }

    @Override
    public void onAppResumed(String appId) {
        if (appId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStart(appId);
    }

    @Override
    public void onAppStopped(final String appletId) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        g.b.a.g_2.a(service, new f.k.b.b_2() {
            @Override
            public Object invoke(Object obj) {
                // The receiver must be non-null before the applet is started with the service as
                // its Context.
                Context context = (Context) obj;
                if (context == null) {
                    f.k.c.i.a("$receiver");
                    throw null;
                }
                FinAppClient.INSTANCE.getAppletApiManager().startApplet(getService(), appletId);
                return f.i.a;
            }
        });
    }

    @Override
    public void onAppEvent(String appId, int event, String params, String fromAppId) {
        if (appId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        if (fromAppId == null) {
            f.k.c.i.a("fromAppId");
            throw null;
        }
        // An event of -1 means no event and is passed on as null. Any other value is boxed
        // unchanged.
        final Integer intEvent = (event == -1) ? null : event;
        FinAppManager manager = FinAppClient.INSTANCE.getFinAppManager$finapplet_release();
        // With no app manager present, the request is dropped. params goes through getGson() into
        // StartParams.
        if (manager != null) {
            manager.startApp(service, appId, intEvent, getGson().a(params, FinAppInfo.StartParams.class), fromAppId);
        }
    }

    @Override
    public void onAppPaused(String appId) {
        if (appId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onPause(appId);
    }

    @Override
    public void onAppDestroyed(String appId) {
        if (appId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStop(appId);
    }

    @Override
    public void attachProcess(FinAppProcess finAppProcess) {
        if (finAppProcess == null) {
            f.k.c.i.a("finAppProcess");
            throw null;
        }
        // Attaching and preloading register the process in the pool identically. releaseProcess
        // removes it using the same four fields.
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(),
                finAppProcess.getTaskId(),
                finAppProcess.getActivityName(),
                finAppProcess.getAppId());
    }

    @Override
    public void preloadProcess(FinAppProcess finAppProcess) {
        if (finAppProcess == null) {
            f.k.c.i.a("finAppProcess");
            throw null;
        }
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(),
                finAppProcess.getTaskId(),
                finAppProcess.getActivityName(),
                finAppProcess.getAppId());
    }

    @Override
    public void releaseProcess(FinAppProcess finAppProcess) {
        if (finAppProcess == null) {
            f.k.c.i.a("finAppProcess");
            throw null;
        }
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
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        if (callback == null) {
            f.k.c.i.a("callback");
            throw null;
        }
        // The more-menu items registered for appletId go through getGson() and are delivered on
        // the callback before this call returns.
        callback.onSuccess(getGson().a(FinAppClient.INSTANCE.getAppletHandler().getRegisteredMoreMenuItems(appletId)));
    }

    @Override
    public void onNavigationBarCloseButtonClicked(String appletId) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        g.b.a.g_2.a(service, new NavigationBarCloseAction(appletId));
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(String appletId, int index) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        g.b.a.g_2.a(service, new MoreMenuItemClickAction(appletId, index));
    }

    @Override
    public void openApp(String currentAppId, String appletId, String toAppId) {
        if (currentAppId == null) {
            f.k.c.i.a("appId");
            throw null;
        }
        if (toAppId == null) {
            f.k.c.i.a("toAppId");
            throw null;
        }
        // currentAppId and toAppId must be non-null, but appletId may be null here.
        FinAppAidlRouter.INSTANCE.route(toAppId, appletId);
    }

    @Override
    public void registerListener(FinAppCallback finAppCallback) {
        if (finAppCallback == null) {
            f.k.c.i.a("callback");
            throw null;
        }
        // Listeners are held by the service. A null listener ends the call by throwing.
        service.registerCallback(finAppCallback);
    }

    @Override
    public void unregisterListener(FinAppCallback finAppCallback) {
        if (finAppCallback == null) {
            f.k.c.i.a("callback");
            throw null;
        }
        service.unregisterCallback(finAppCallback);
    }

    @Override
    public void trackEvent(String appletId, String appletVersion, int processId, boolean errorStart, String eventType, String eventName, long eventValue, String eventKey) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        if (eventType == null) {
            f.k.c.i.a("eventType");
            throw null;
        }
        if (eventName == null) {
            f.k.c.i.a("eventName");
            throw null;
        }
        // Version and key are optional and become empty strings, so the recorder never receives
        // null for them. Id, type and name are required.
        Singletons.getEventRecorder().trackEvent(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, eventType, eventName, eventValue, eventKey != null ? eventKey : "");
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, String actionName, long actionValue) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        // This overload also records a display trace for the applet before the action event.
        FinAppTrace.trace(appletId, "display");
        Singletons.getEventRecorder().trackAction(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, actionName != null ? actionName : "", actionValue);
    }

    @Override
    public void trackAction(String appletId, String appletVersion, int processId, boolean errorStart, long actionTime, String actionName, long actionDuration) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        // Applies the same null-to-empty rule for version and action name as the other overload.
        Singletons.getEventRecorder().trackAction(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, actionTime, actionName != null ? actionName : "", actionDuration);
    }

    @Override
    public void trackPageEnter(String appletId, String appletVersion, int processId, boolean errorStart, String pageId, String pagePath, long actionDuration) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        if (pageId == null) {
            f.k.c.i.a("pageId");
            throw null;
        }
        if (pagePath == null) {
            f.k.c.i.a("pagePath");
            throw null;
        }
        // pageId and pagePath are required. Only the version defaults to an empty string.
        Singletons.getEventRecorder().trackPageEnter(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, pageId, pagePath, actionDuration);
    }

    @Override
    public void trackPageExit(String appletId, String appletVersion, int processId, boolean errorStart, String pageId, String pagePath, long actionDuration) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        if (pageId == null) {
            f.k.c.i.a("pageId");
            throw null;
        }
        if (pagePath == null) {
            f.k.c.i.a("pagePath");
            throw null;
        }
        Singletons.getEventRecorder().trackPageExit(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, pageId, pagePath, actionDuration);
    }

    @Override
    public void trackDescription(String appletId, String appletVersion, int processId, boolean errorStart, String desc, long timestamp) {
        if (appletId == null) {
            f.k.c.i.a("appletId");
            throw null;
        }
        if (desc == null) {
            f.k.c.i.a("desc");
            throw null;
        }
        Singletons.getEventRecorder().trackDescription(appletId, appletVersion != null ? appletVersion : "", processId, errorStart, desc, timestamp);
    }

    @Override
    public void uploadSnapshot(String appInfo, Bitmap snapshot, ApiCallback apiCallback) {
        if (appInfo == null) {
            f.k.c.i.a("appInfo");
            throw null;
        }
        if (apiCallback == null) {
            f.k.c.i.a("callback");
            throw null;
        }
        // The client's share result reaches the remote apiCallback through ShareCallbackAdapter.
        // snapshot may be null.
        FinAppClient.INSTANCE.getAppletHandler().shareAppMessage(appInfo, snapshot, new ShareCallbackAdapter(apiCallback));
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    private final k getGson() {
        f.c_2 lazy = gsonLazy;
        i property = gSonProperties[0];
        return (k) ((f.e_2) lazy).a();
    }

    public final FinAppAIDLService getService() {
        return service;
    }
}
