package com.syvonix.lib.applet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.webkit.ValueCallback;

import backend.BackendStub;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInitializer;
import com.syvonix.lib.applet.client.FinAppManager;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.webview.JsBridgeInterface;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.service.AppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK behind its licence check against the backend stand-in, for Robolectric tests:
 * <pre>
 * try (AppletTestHarness h = new AppletTestHarness()) {
 *     FinAppHomeActivity home = h.launch("demo");              // cold start to the launch page
 *     FinWebView service = AppletTestHarness.serviceWebView(home);   // the logic layer
 *     AppletTestHarness.bridge(service).invokeHandler("showToast", "{\"title\":\"hi\"}", "3");
 *     h.idleUntil("the answer", () -> AppletTestHarness.evaluated(service).stream()
 *             .anyMatch(js -> js.contains("invokeCallbackHandler(3,")));
 *     PageView page = AppletTestHarness.page(home);          // the current page, its currentWebView
 *     AppletTestHarness.bridge(page.currentWebView).publishHandler("custom_event_PAGE_EVENT", ...);
 * }
 * </pre>
 * new AppletTestHarness() starts backend.BackendStub with example/applets/demo as "demo", builds
 * the FinAppConfig (TBS off), sets what a passed check sets (FinAppClient.isLicensed and the
 * fields init stores) and runs FinAppInitializer.start. The Android system's part is played
 * through shadows: binding FinAppAIDLService, starting activities (nextActivity: a slot activity
 * in its :FinAppN process, a singleTask intent to the running activity) and destroying finished
 * ones (idle). close() undoes it all.
 * <p>
 * launch(appId) starts an applet from the host call, drives splash and home, plays the framework's
 * part (the service page finishes loading, the launch page publishes DOMContentLoaded) and returns
 * the home activity. The JS side: bridge(webView) is the JsBridgeInterface the page or the service
 * layer (serviceWebView(home)) registered as window.FinChatJSInterface (call invokeHandler /
 * publishHandler / webInvokeHandler on it as the scripts would, then idle()); evaluated(webView) is
 * every script native evaluated in that web view, in order; loadedHtml/loadedBaseUrl what was
 * loaded with loadDataWithBaseURL. -Dharness.log=1 on the mvn command line prints logcat and turns
 * the SDK's debug mode on.
 */
public final class AppletTestHarness implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStub backend;
    public final FinAppConfig config;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** The intent of the last activity start nextActivity() took. */
    public Intent lastStarted;
    private int nextCallbackId = 1;

    public AppletTestHarness() throws Exception {
        if (System.getProperty("harness.log") != null) {
            ShadowLog.stream = System.out;
        }
        backend = new BackendStub(0, "/api/v1/mop/", Collections.singletonMap("demo", new File("example/applets/demo")),
                new File("stubs/framework")).start();
        config = new FinAppConfig.Builder().setApiUrl(backend.getApiUrl()).setApiPrefix("/api/v1/mop/")
                .setDisableTbs(true).setDebugMode(System.getProperty("harness.log") != null).build();
        FinAppAIDLService service = Robolectric.setupService(FinAppAIDLService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FinAppAIDLService.class),
                service.onBind(new Intent()));
        FinAppClient.application = app;
        FinAppClient.finAppConfig = config;
        FinAppClient.finAppManager = new FinAppManager(app);
        FinAppClient.isLicensed = true;
        new FinAppInitializer().start(app, config, FinAppClient.finAppManager);
        FinAppClient.initSuccess = true;
        // As on a device, the start-up's work is done before an applet is started: the framework
        // pack is unpacked and the router's queued process sync has run (100 ms polling, real time).
        idleUntil("the SDK's start-up", () -> !new FrameworkManager().readFrameworkInfo(app).isEmpty()
                && ShadowLog.getLogsForTag("FinAppAIDLRouter").stream().anyMatch(log -> log.msg.equals("syncFinAppProcesses invoked")));
        for (Intent started; (started = nextStartedIntent()) != null; ) {
            start(started);
        }
    }

    /**
     * Runs the main looper's due tasks (background work, Rx io and OkHttp, runs on its own threads),
     * then destroys the activities that finished, as the system would.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Idles the main looper until condition holds, failing after 30 s. */
    public void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the next activity the code starts and creates it as the system would: in the
     * process its manifest entry names (the :FinAppN slot), through to resumed and visible; an
     * intent for a running activity that does not clear its task goes to its onNewIntent and brings
     * it back to resumed (singleTask). (The
     * activities init starts, the location-permission request, are created by the constructor.)
     */
    public Activity nextActivity() throws Exception {
        Intent[] intent = new Intent[1];
        idleUntil("an activity start", () -> (intent[0] = nextStartedIntent()) != null);
        return start(intent[0]);
    }

    /** The next activity intent started, past the system's own screens (permission requests). */
    private Intent nextStartedIntent() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private Activity start(Intent intent) throws Exception {
        lastStarted = intent;
        for (ActivityController<? extends Activity> running : controllers) {
            if (!running.get().isDestroyed() && running.get().getComponentName().equals(intent.getComponent())
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
                running.newIntent(intent);
                idle();
                return running.get();
            }
        }
        String processName = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).processName;
        ActivityManager.RunningAppProcessInfo slot = new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());
        processes.add(0, slot);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Cold start from the host call to the launch page: the splash and home slot activities, the
     * service layer's page finishing loading, then the launch page's DOMContentLoaded; it returns
     * once FinAppManager takes another start of the applet.
     */
    public FinAppHomeActivity launch(String appId) throws Exception {
        return launch(() -> FinAppClient.INSTANCE.getAppletApiManager().startApplet(app, appId));
    }

    /** The same, for another form of the host's start call. */
    public FinAppHomeActivity launch(Runnable hostCall) throws Exception {
        hostCall.run();
        nextActivity();
        FinAppHomeActivity home = (FinAppHomeActivity) nextActivity();
        idleUntil("the service layer", () -> serviceWebView(home) != null);
        android.webkit.WebView service = systemWebView(serviceWebView(home));
        shadowOf(service).getWebViewClient().onPageFinished(service, null);
        idleUntil("the launch page", () -> page(home) != null && loadedHtml(page(home).currentWebView) != null);
        bridge(page(home).currentWebView).publishHandler("custom_event_DOMContentLoaded", "{}", "[]");
        // FinAppManager ignores another start of the applet for 2 s after this one.
        Set<?> loading = (Set<?>) field(FinAppClient.finAppManager, FinAppManager.class, "loadingApplets");
        idleUntil("the start's 2 s guard", loading::isEmpty);
        return home;
    }

    public static PageView page(FinAppHomeActivity home) {
        return home.getCurrentPageView();
    }

    /** The service layer's hidden web view, once the applet is unpacked. */
    public static FinWebView serviceWebView(FinAppHomeActivity home) {
        AppService service = (AppService) field(home, FinAppHomeActivity.class, "appService");
        return service == null ? null : (FinWebView) field(service, AppService.class, "webView");
    }

    public static android.webkit.WebView systemWebView(com.tencent.smtt.sdk.WebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    /** The bridge the web view's scripts call as window.FinChatJSInterface. */
    public static JsBridgeInterface bridge(com.tencent.smtt.sdk.WebView webView) {
        return (JsBridgeInterface) shadowOf(systemWebView(webView)).getJavascriptInterface(FinWebView.JS_INTERFACE_NAME);
    }

    /** The HTML last loaded with loadDataWithBaseURL, or null. */
    public static String loadedHtml(com.tencent.smtt.sdk.WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(systemWebView(webView)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    public static String loadedBaseUrl(com.tencent.smtt.sdk.WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(systemWebView(webView)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.baseUrl;
    }

    /**
     * Calls an API as the service layer's script does (FinChatJSBridge.invoke) and waits for the
     * answer native evaluates back under its callback id.
     */
    public JSONObject call(FinAppHomeActivity home, String event, JSONObject params) throws Exception {
        FinWebView service = serviceWebView(home);
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + nextCallbackId + ",";
        bridge(service).invokeHandler(event, params.toString(), String.valueOf(nextCallbackId++));
        String[] answer = new String[1];
        idleUntil(event + " answered", () -> evaluated(service).stream()
                .filter(s -> s.startsWith(prefix)).peek(s -> answer[0] = s).count() > 0);
        return new JSONObject(answer[0].substring(prefix.length(), answer[0].length() - 1));
    }

    /** Every script native evaluated in the web view, oldest first. */
    public static List<String> evaluated(com.tencent.smtt.sdk.WebView webView) {
        return ((RecordingWebView) Shadow.extract(systemWebView(webView))).evaluated;
    }

    private static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() throws Exception {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        backend.stop();
        FinAppClient.isLicensed = false;
        FinAppClient.initSuccess = false;
        FinAppClient.finAppManager = null;
        FinAppClient.finAppConfig = null;
        FinAppClient.application = null;
        FinAppAidlRouter.serviceConnected = false;
        FinAppAidlRouter.aidlService = null;
        Field session = DaoSessionHolder.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        ((Map<?, ?>) field(FinAppProcessPool.INSTANCE, FinAppProcessPool.class, "processMap")).clear();
    }

    /** ShadowWebView that keeps every evaluated script (robolectric.properties names it). */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> evaluated = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
