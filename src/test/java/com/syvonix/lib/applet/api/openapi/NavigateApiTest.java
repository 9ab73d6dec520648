/*
 * Tests one applet opening another through navigateToMiniProgram and coming back through
 * navigateBackMiniProgram. It checks the route, query and extra data that reach the second
 * applet's service layer, a cancelled result, and the failure view for an unknown id. demo2 is
 * made resolvable by adding it to the backend's private applet map by reflection, pointing at
 * demo's folder. Answers are read with LocationApiTest.answer and the route with a local parser.
 */
package com.syvonix.lib.applet.api.openapi;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static com.syvonix.lib.applet.api.location.LocationApiTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import backend.BackendStub;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigateApiTest {

    /**
     * demo opens demo2 through the host: demo2 starts in the next slot at the path asked, with
     * demo's extra data, and goes back to demo with its own. An unknown applet id ends in the
     * target slot's loading-failed view.
     */
    @Test
    public void navigateToAnotherAppletAndBack() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // Done before launch so demo2 can be resolved when demo asks for it.
            serve(h.backend, "demo2");
            FinAppHomeActivity demo = h.launch("demo");
            // The navigation call is what starts the next activity, so launch returns demo2's home
            // activity.
            FinAppHomeActivity demo2 = h.launch(() -> bridge(serviceWebView(demo)).invokeHandler("navigateToMiniProgram",
                    "{\"appId\":\"demo2\",\"path\":\"pages/detail/detail?from=demo\",\"extraData\":{\"coupon\":7}}", "1"));
            assertEquals("navigateToMiniProgram:ok", answer(evaluated(serviceWebView(demo)), "1").getString("errMsg"));
            // demo2 runs in a different activity class from demo.
            assertNotEquals(demo.getClass(), demo2.getClass());
            assertEquals("demo", demo2.getAppInfo().getFromAppId());
            // The route gives the path without its query, the query as an object, and referrerInfo
            // as a JSON string that has to be parsed a second time.
            JSONObject route = route(evaluated(serviceWebView(demo2)));
            assertEquals("pages/detail/detail", route.getString("path"));
            assertEquals("demo", route.getJSONObject("query").getString("from"));
            assertEquals(7, new JSONObject(route.getString("referrerInfo")).getJSONObject("extraData").getInt("coupon"));

            // Going back sends demo2's task to the back and clears its fromAppId.
            bridge(serviceWebView(demo2)).invokeHandler("navigateBackMiniProgram", "{\"extraData\":{\"paid\":true}}", "2");
            h.idleUntil("demo2 going back", () -> shadowOf(demo2).isTaskMovedToBack());
            assertEquals("navigateBackMiniProgram:ok", answer(evaluated(serviceWebView(demo2)), "2").getString("errMsg"));
            assertNull(demo2.getAppInfo().getFromAppId());
            // A screen that comes back cancelled, without data, answers cancel.
            demo.onActivityResult(1, Activity.RESULT_CANCELED, null);
            h.idle();
            assertTrue(evaluated(serviceWebView(demo)).stream().anyMatch(s -> s.contains("navigateToMiniProgram:cancel")));

            // An unknown id still starts the splash activity, which then shows the loading-failed
            // view.
            bridge(serviceWebView(demo)).invokeHandler("navigateToMiniProgram", "{\"appId\":\"nope\"}", "3");
            FinAppSplashActivity splash = (FinAppSplashActivity) h.nextActivity();
            h.idleUntil("the loading-failed view", () -> splash.findViewById(R.id.rlLoadingFailed).getVisibility() == View.VISIBLE);
        }
    }

    /** Lets the backend stand-in serve the demo applet's folder under appId too. */
    @SuppressWarnings("unchecked")
    public static void serve(BackendStub backend, String appId) throws ReflectiveOperationException {
        // The field name is looked up by reflection; renaming it in BackendStub makes this throw
        // NoSuchFieldException.
        Field field = BackendStub.class.getDeclaredField("applets");
        field.setAccessible(true);
        // Adds the entry to a copy and sets the copy back, leaving the original map object
        // untouched.
        Map<String, File> applets = new HashMap<>((Map<String, File>) field.get(backend));
        applets.put(appId, new File("example/applets/demo"));
        field.set(backend, applets);
    }

    /**
     * Returns the first onAppRoute payload, cut at the last comma to drop the trailing argument:
     * "...('onAppRoute',{...},3)" gives "{...}". With no route it returns null.
     */
    private static JSONObject route(List<String> evaluated) throws Exception {
        String prefix = "javascript:FinChatJSBridge.subscribeHandler('onAppRoute',";
        for (String script : evaluated) {
            if (script.startsWith(prefix)) {
                return new JSONObject(script.substring(prefix.length(), script.lastIndexOf(',')));
            }
        }
        return null;
    }
}
