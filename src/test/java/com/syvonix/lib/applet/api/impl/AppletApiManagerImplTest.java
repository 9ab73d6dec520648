/*
 * Robolectric tests of the applet API manager taken from FinAppClient.INSTANCE. Each test opens an
 * AppletTestHarness in try-with-resources and launches the "demo" applet. It then drives the
 * manager and idles the main looper until the page or service web view shows the expected
 * evaluated script or answer. The manager and FinAppClient's callback fields are process-wide.
 * Tests that set a callback, handler or transition animation put a neutral value back in finally,
 * so later tests in the same JVM do not inherit it. Calls aimed at the applet id "other", which
 * has no running process, are checked to fail with a fixed message.
 */
package com.syvonix.lib.applet.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Looper;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.anim.Anim;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.device.ForegroundTracker;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppletApiManagerImplTest {

    /**
     * Shared singleton, so anything set on it outlives this test instance.
     */
    private final IAppletApiManager manager = FinAppClient.INSTANCE.getAppletApiManager();

    /**
     * Matches by substring rather than equality, so an expected call is found inside a longer
     * evaluated script such as one with a bridge prefix; an empty list gives false.
     */
    private static boolean has(List<String> scripts, String script) {
        return scripts.stream().anyMatch(s -> s.contains(script));
    }

    @Test
    public void callJsIsAnsweredByThePage() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            PageView page = AppletTestHarness.page(home);
            // test() subscribes at once, so the call goes out before the harness idles and the
            // observer keeps whatever answer arrives.
            TestObserver<String> answer = manager.callJS("demo", "hostAsk", "{\"n\":1}", page.getWebViewId()).test();
            // The expected script joins the event name, the JSON argument as given and the page's
            // web view id, e.g. "webSubscribeCallBackHandler('hostAsk',{"n":1},<id>)".
            String script = "webSubscribeCallBackHandler('hostAsk',{\"n\":1}," + page.getWebViewId() + ")";
            h.idleUntil("the call in the page", () -> has(AppletTestHarness.evaluated(page.htmlWebView.webView), script));
            // Plays the page's side: it answers the last evaluated script's callback with the JSON
            // string "pong", quotes included, which the observer must receive unchanged.
            shadowOf(AppletTestHarness.systemWebView(page.htmlWebView.webView)).getLastEvaluatedJavascriptCallback()
                    .onReceiveValue("\"pong\"");
            answer.awaitTerminalEvent();
            answer.assertValue("\"pong\"");

            // With no process for "other", the call fails at once, without any idling.
            manager.callJS("other", "hostAsk", "{}", 0).test().assertErrorMessage("Call js function failed, no applet process matched!");
        }
    }

    @Test
    public void sendCustomEventReachesTheServiceLayer() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            // The payload reaches the service web view as subscribeHandler('onCustomEvent',
            // payload, 0), with 0 as the target id.
            manager.sendCustomEvent("demo", "{\"k\":\"v\"}");
            h.idleUntil("the event in the service layer", () -> has(AppletTestHarness.evaluated(
                    AppletTestHarness.serviceWebView(home)), "subscribeHandler('onCustomEvent',{\"k\":\"v\"},0)"));
        }
    }

    /** A system WebView that has drawn nothing yet: Robolectric's gives no picture at all. */
    @Implements(android.webkit.WebView.class)
    public static class BlankPictureWebView extends AppletTestHarness.RecordingWebView {
        /**
         * Replaces WebView.capturePicture for this test's shadow, so the capture path gets an
         * empty Picture instead of none.
         */
        @Implementation
        protected Picture capturePicture() {
            return new Picture();
        }
    }

    @Test
    @Config(shadows = BlankPictureWebView.class)
    public void captureAppletPictureGivesABitmapOfThePage() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            PageView page = AppletTestHarness.page(h.launch("demo"));
            TestObserver<Bitmap> picture = manager.captureAppletPicture("demo").test();
            // Waits for a value or an error, so a failed capture shows up in assertNoErrors rather
            // than as a timeout.
            h.idleUntil("the picture", () -> picture.valueCount() + picture.errorCount() > 0);
            picture.assertNoErrors();
            // The bitmap is sized from the page's current web view: its width equals that view's
            // measured width.
            assertEquals(page.currentWebView.getMeasuredWidth(), picture.values().get(0).getWidth());

            manager.captureAppletPicture("other").test().assertErrorMessage("Capture bitmap failed, no applet process matched!");
        }
    }

    @Test
    public void lifecycleCallbackAndHandlerHearTheApplet() throws Exception {
        // Copy-on-write, so callbacks can add entries while the idle conditions read and compare
        // the list.
        List<String> events = new CopyOnWriteArrayList<>();
        // Registered before the harness starts, so the start and resume of the first launch are
        // recorded.
        manager.setAppletLifecycleCallback(new IAppletLifecycleCallback() {
            public void onStart(String appId) { events.add("start " + appId); }
            public void onStop(String appId) { events.add("stop " + appId); }
            public void onResume(String appId) { events.add("resume " + appId); }
            public void onPause(String appId) { events.add("pause " + appId); }
        });
        manager.setAppletHandler(new RecordingHandler(events));
        try (AppletTestHarness h = new AppletTestHarness()) {
            // Must come before launch, because it resets the statics that the applet's lifecycle
            // registration reads.
            freshAppletProcess(h);
            FinAppHomeActivity home = h.launch("demo");
            // Exact list equality also proves that nothing else was recorded before start and
            // resume.
            h.idleUntil("start and resume", () -> events.equals(Arrays.asList("start demo", "resume demo")));

            // The close button reaches the handler, which records "close demo".
            AppletTestHarness.page(home).navigationBar.findViewById(R.id.btn_close).performClick();
            // The system's part of moveTaskToBack: the applet's activity is paused and stopped.
            controllerOf(h, home).pause().stop();
            // Advances the main looper's clock by 500 ms so that tasks posted with a delay during
            // pause and stop get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            h.idleUntil("close, pause and stop", () -> events.size() == 5);
            // Entries 2 to 4, after start and resume, must arrive in this order: close, pause,
            // stop.
            assertEquals(Arrays.asList("close demo", "pause demo", "stop demo"), events.subList(2, 5));
        } finally {
            // Assigned directly to FinAppClient's static fields, so no later test hears this
            // test's recorders.
            FinAppClient.appletLifecycleCallback = new NoopAppletLifecycleCallback();
            FinAppClient.appletHandler = new NoopAppletHandler();
        }
    }

    @Test
    public void theAppletOpensWithTheHostsTransitionAnim() throws Exception {
        // SlideFromLeftToRight gives the system slide_in_left and slide_out_right when opening,
        // and the library's in-right and out-left pair when going back.
        manager.setActivityTransitionAnim(Anim.SlideFromLeftToRight);
        try (AppletTestHarness h = new AppletTestHarness()) {
            Map<String, Integer> anims = h.launch("demo").getTransitionAnims();
            assertEquals(android.R.anim.slide_in_left, (int) anims.get("toFrontEnterAnim"));
            assertEquals(android.R.anim.slide_out_right, (int) anims.get("toFrontExitAnim"));
            // Leaving runs the reverse transition.
            assertEquals(R.anim.fin_applet_slide_in_right, (int) anims.get("toBackEnterAnim"));
            assertEquals(R.anim.fin_applet_slide_out_left, (int) anims.get("toBackExitAnim"));
        } finally {
            // Resets the manager to SlideFromRightToLeft so later tests do not open with this
            // test's animation.
            manager.setActivityTransitionAnim(Anim.SlideFromRightToLeft);
        }
    }

    /**
     * What a fresh :FinAppN process starts with: its foreground tracking not yet registered (the
     * statics of an applet started by an earlier test in this JVM would otherwise stay), and, as
     * on a device, no onServiceDisconnected on unbinding (only on the service's death).
     */
    private static void freshAppletProcess(AppletTestHarness h) {
        AppDataSource.lifecycleRegistered = false;
        ForegroundTracker.listeners.clear();
        ForegroundTracker.paused = false;
        ForegroundTracker.pendingCheck = null;
        // Robolectric otherwise calls onServiceDisconnected on every unbind, which would report
        // events a device does not send.
        shadowOf(h.app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> controllerOf(AppletTestHarness h, Activity activity) throws Exception {
        // Reads the harness's private "controllers" list by reflection; renaming that field makes
        // this throw NoSuchFieldException.
        Field field = AppletTestHarness.class.getDeclaredField("controllers");
        field.setAccessible(true);
        // Picks the controller whose activity is this exact instance; findFirst().get() throws if
        // the harness did not create it.
        return ((List<ActivityController<?>>) field.get(h)).stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /**
     * Records only the close-button click into the shared list; the other callbacks return null or
     * do nothing.
     */
    private static final class RecordingHandler implements IAppletHandler {
        private final List<String> events;

        RecordingHandler(List<String> events) {
            this.events = events;
        }

        public Map<String, String> getUserInfo() { return null; }
        public List<MoreMenuItem> getRegisteredMoreMenuItems(String appId) { return null; }
        public void onRegisteredMoreMenuItemClicked(String appId, int index) { }
        public void onNavigationBarCloseButtonClicked(String appId) { events.add("close " + appId); }
        public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId) { return null; }
        public void shareAppMessage(String title, Bitmap image, IAppletCallback callback) { }
    }
}
