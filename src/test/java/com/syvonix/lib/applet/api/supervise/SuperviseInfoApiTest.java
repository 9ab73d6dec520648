/*
 * Checks the getSuperviseInfo bridge call end to end: the harness launches the demo applet, the
 * test invokes the handler on its service web view, and it parses the answer evaluated back under
 * each callback id. The TelephonyManager shadow is seeded with a line number and IMEI before
 * launch. The same call is then made twice, first without READ_PHONE_STATE and then with it, so
 * the first answer must omit the imei and actualMobile fields and the second must carry the seeded
 * values.
 */
package com.syvonix.lib.applet.api.supervise;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static com.syvonix.lib.applet.api.location.LocationApiTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.page.view.webview.FinWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperviseInfoApiTest {

    /** The device and app facts; the phone's own numbers only with READ_PHONE_STATE. */
    @Test
    public void getSuperviseInfo() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            TelephonyManager telephony = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(telephony).setLine1Number("13800138000");
            shadowOf(telephony).setImei(0, "861234567890123");
            FinWebView service = serviceWebView(h.launch("demo"));

            bridge(service).invokeHandler("getSuperviseInfo", "{}", "1");
            // Answers arrive asynchronously as evaluated JavaScript, so the harness idles until an
            // answer for callback id 1 exists before the test parses it.
            h.idleUntil("the answer", () -> answer(evaluated(service), "1") != null);
            JSONObject info = answer(evaluated(service), "1");
            assertEquals("getSuperviseInfo:ok", info.getString("errMsg"));
            assertEquals("Android 15", info.getString("systemVersion"));
            assertEquals(h.app.getPackageName(), info.getString("appName"));
            assertFalse(info.getString("udid").isEmpty());
            assertFalse(info.has("imei") || info.has("actualMobile"));

            // The permission is granted without relaunching the applet, so the second answer
            // differing from the first shows that the permission is checked on each call.
            shadowOf(h.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            bridge(service).invokeHandler("getSuperviseInfo", "{}", "2");
            h.idleUntil("the answer", () -> answer(evaluated(service), "2") != null);
            info = answer(evaluated(service), "2");
            assertEquals("861234567890123", info.getString("imei"));
            assertEquals("13800138000", info.getString("actualMobile"));
        }
    }
}
