/*
 * Drives the event recorder and its PrivateReporter through an applet launch and checks what the
 * backend stub receives. The test installs a licence config pointing at the stub and resets the
 * process-wide reporter's last-report time and reporting flag. Launching demo then sends one
 * private report holding one event, plus one common report. Later events are kept in the
 * recorder's store. Pushing the last-report time 13 hours back makes the next reportApmMonitor
 * call flush them, and the events of both batches are keyed by event_type so each one's fields can
 * be checked.
 */
package com.syvonix.lib.applet.apm;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.serviceWebView;
import static com.syvonix.lib.applet.api.location.LocationApiTest.answer;
import static org.junit.Assert.assertEquals;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * What an applet run records reaches the backend's report endpoints: the first event at once,
     * the next ones (reportApmMonitor's among them, one without a payload) kept until 12 hours
     * after that report; the app's common info when it starts an applet.
     */
    @Test
    public void reports() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The licence config the backend's cipher text holds (the native stand-in decodes none).
            LicenseConfigManager.currentConfig = new LicenseConfig(new LicenseConfigInfo(true, h.backend.getApiUrl(), null));
            // The recorder lives as long as the process: no report has gone out from this one yet.
            PrivateReporter reporter = (PrivateReporter) Singletons.getEventRecorder().eventReporterDelegate.getValue();
            // With a last-report time of 0 the interval since the last report is already longer
            // than the wait, so the launch's first event is sent at once.
            PrivateReporter.updateLastReportTime(reporter, 0);
            // The flag is reset so that no send is treated as already underway when the launch
            // records its first event.
            reporter.reporting = false;

            FinWebView service = serviceWebView(h.launch("demo"));
            h.idleUntil("the first reports", () -> h.backend.privateReports.size() == 1 && h.backend.commonReports.size() == 1);
            JSONObject common = new JSONObject(h.backend.commonReports.get(0)).getJSONObject("data");
            assertEquals(h.backend.getApiUrl(), common.getJSONObject("env_info").getString("domain"));
            assertEquals(h.app.getPackageName(), common.getJSONObject("app_info").getString("app_id"));
            JSONArray first = events(h.backend.privateReports.get(0));
            assertEquals(1, first.length());
            // The launch records a second event after the first report went out, so it is stored
            // rather than sent.
            h.idleUntil("the other event kept", () -> Singletons.getEventRecorder().loadEventsAfter(0).size() == 1);

            // Callback 1 has no eventType, is answered with fail and stores nothing. Callback 3
            // has a type but no payload and is stored, which raises the stored count to 2.
            bridge(service).invokeHandler("reportApmMonitor", "{\"eventName\":\"pay\"}", "1");
            bridge(service).invokeHandler("reportApmMonitor", "{\"eventType\":\"plain\",\"eventName\":\"pay\"}", "3");
            h.idleUntil("the event without payload kept", () -> Singletons.getEventRecorder().loadEventsAfter(0).size() == 2);
            // 13 hours before now is past the 12-hour wait, so the next recorded event triggers a
            // report that carries it together with the two stored ones.
            PrivateReporter.updateLastReportTime(reporter, System.currentTimeMillis() - 13 * 3600_000L);
            bridge(service).invokeHandler("reportApmMonitor",
                    "{\"eventType\":\"custom\",\"eventName\":\"pay\",\"payload\":{\"amount\":5}}", "2");
            h.idleUntil("the next report", () -> h.backend.privateReports.size() == 2);
            assertEquals("reportApmMonitor:fail", answer(evaluated(service), "1").getString("errMsg"));
            assertEquals("reportApmMonitor:ok", answer(evaluated(service), "2").getString("errMsg"));
            assertEquals("reportApmMonitor:ok", answer(evaluated(service), "3").getString("errMsg"));

            Map<String, JSONObject> sent = new HashMap<>();
            JSONArray second = events(h.backend.privateReports.get(1));
            for (JSONArray batch : new JSONArray[]{first, second}) {
                for (int i = 0; i < batch.length(); i++) {
                    sent.put(batch.getJSONObject(i).getString("event_type"), batch.getJSONObject(i));
                }
            }
            // Four distinct types across both batches: page_show and applet_start from the launch,
            // plain and custom from the bridge. A repeated type would overwrite its map entry and
            // lower this count.
            assertEquals(4, sent.size());
            // An event sent without a payload still carries a payload object, and that object is
            // empty.
            assertEquals(0, sent.get("plain").getJSONObject("payload").length());
            assertEquals("pages/index/index.html", sent.get("page_show").getJSONObject("payload").getString("path"));
            assertEquals("pages/index/index.html", sent.get("applet_start").getJSONObject("payload").getString("event_desc"));
            assertEquals("pay", sent.get("custom").getString("event_name"));
            assertEquals(5, sent.get("custom").getJSONObject("payload").getInt("amount"));
            assertEquals("demo", sent.get("custom").getString("applet_id"));
            // Sent events are removed from the store afterwards, so the test waits for it to drain
            // to empty.
            h.idleUntil("the sent events deleted", () -> Singletons.getEventRecorder().loadEventsAfter(0).isEmpty());
        } finally {
            // currentConfig is static, so it is cleared even when an assertion fails, keeping
            // later tests from seeing the stub's URL.
            LicenseConfigManager.currentConfig = null;
        }
    }

    /**
     * Pulls the data.events array out of a private report body.
     */
    private static JSONArray events(String body) throws Exception {
        return new JSONObject(body).getJSONObject("data").getJSONArray("events");
    }
}
