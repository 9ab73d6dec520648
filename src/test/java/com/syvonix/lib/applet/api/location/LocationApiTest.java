/*
 * Drives getLocation through the service layer's bridge twice: first without the location
 * permissions, with the permission request refused, then with both permissions granted and a
 * simulated GPS fix. The checks read each answer back from the scripts evaluated in the service
 * web view, keyed by callback id. Both helpers are public and static and are reused by other
 * applet API tests.
 */
package com.syvonix.lib.applet.api.location;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {

    /**
     * getLocation from the applet: the system's fix (WGS-84) comes back in GCJ-02; without the
     * permission the system asks, and a refusal fails the call.
     */
    @Test
    public void getLocation() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The GPS provider is enabled before launch so the API finds a provider to listen to.
            LocationManager manager = (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            FinAppHomeActivity home = h.launch("demo");
            FinWebView service = serviceWebView(home);

            bridge(service).invokeHandler("getLocation", "{}", "1");
            h.idle();
            // The first call starts the system's permission request for a result; this answers it
            // with a denial.
            answerPermissionRequest(home, PackageManager.PERMISSION_DENIED);
            h.idle();
            assertEquals("getLocation:fail", answer(evaluated(service), "1").getString("errMsg"));

            // Both fine and coarse location are granted before the second call, which uses
            // callback id 2.
            shadowOf(h.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            bridge(service).invokeHandler("getLocation", "{}", "2");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(39.9);
            fix.setLongitude(116.4);
            fix.setAltitude(50);
            // Each poll stamps the fix with the current time and delivers it again, so a fix
            // arrives whenever the API starts listening, and it reads as recent.
            h.idleUntil("the location", () -> {
                fix.setTime(System.currentTimeMillis());
                shadowOf(manager).simulateLocation(fix);
                return answer(evaluated(service), "2") != null;
            });
            JSONObject location = answer(evaluated(service), "2");
            assertEquals("getLocation:ok", location.getString("errMsg"));
            // The expected values are moved from the fix: 39.9 becomes 39.90140 (+0.00140) and
            // 116.4 becomes 116.40624 (+0.00624), each within 1e-5; altitude 50 passes unchanged.
            assertEquals(39.90140, location.getDouble("latitude"), 1e-5);
            assertEquals(116.40624, location.getDouble("longitude"), 1e-5);
            assertEquals(50, location.getDouble("altitude"), 0);
        }
    }

    /** The system's permission screen answering every permission asked with result. */
    public static void answerPermissionRequest(Activity activity, int result) {
        // Takes the next activity started for a result; if none was started, the request is null
        // and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Each permission named in the request gets the same result, since names and results are
        // matched by index.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivers RESULT_OK with the names and results under the platform's permission result
        // extras, as the system screen would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The result native handed to the JS callback callbackId, or null. */
    public static JSONObject answer(List<String> evaluated, String callbackId) {
        // The prefix ends in a comma, so callback id "1" does not match an answer for "12".
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + callbackId + ",";
        for (String script : evaluated) {
            if (script.startsWith(prefix)) {
                try {
                    // Strips the prefix and the closing parenthesis to leave the JSON object; the
                    // first matching script wins.
                    return new JSONObject(script.substring(prefix.length(), script.length() - 1));
                } catch (org.json.JSONException e) {
                    // A malformed answer fails the test instead of being read as no answer.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }
}
