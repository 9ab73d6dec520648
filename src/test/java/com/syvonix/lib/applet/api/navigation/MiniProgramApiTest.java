/*
 * Calls invokeMiniProgramAPI from a page's web view with three requests: getAppletInfo, then
 * navigateToMiniProgram without "arg", then with "arg" naming demo2. The first answers with the
 * running applet's id and path. The second fails, and the third succeeds and starts a splash
 * activity whose app info names demo as the opener. demo2 is served from demo's folder through
 * NavigateApiTest.serve.
 */
package com.syvonix.lib.applet.api.navigation;

import static com.syvonix.lib.applet.AppletTestHarness.bridge;
import static com.syvonix.lib.applet.AppletTestHarness.evaluated;
import static com.syvonix.lib.applet.AppletTestHarness.page;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.api.openapi.NavigateApiTest;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.main.FinAppSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniProgramApiTest {

    /** invokeMiniProgramAPI from a web page in the applet: sub-APIs by name, their args in "arg". */
    @Test
    public void invokeMiniProgramAPI() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // Must come before the call that opens demo2, so that id can be resolved.
            NavigateApiTest.serve(h.backend, "demo2");
            com.tencent.smtt.sdk.WebView web = page(h.launch("demo")).htmlWebView.getWebView();

            // All three calls go out with ids 1 to 3 before any idling; only the third starts an
            // activity, which nextActivity picks up.
            bridge(web).webInvokeHandler("invokeMiniProgramAPI", "{\"name\":\"getAppletInfo\"}", "1");
            bridge(web).webInvokeHandler("invokeMiniProgramAPI", "{\"name\":\"navigateToMiniProgram\"}", "2");
            bridge(web).webInvokeHandler("invokeMiniProgramAPI",
                    "{\"name\":\"navigateToMiniProgram\",\"arg\":{\"appId\":\"demo2\",\"extraData\":{\"coupon\":7}}}", "3");
            FinAppSplashActivity splash = (FinAppSplashActivity) h.nextActivity();

            JSONObject info = answer(evaluated(web), "1");
            assertEquals("demo", info.getString("appId"));
            assertEquals("pages/index/index.html", info.getString("path"));
            // Without "arg" the navigation call answers fail.
            assertEquals("invokeMiniProgramAPI:fail", answer(evaluated(web), "2").getString("errMsg"));
            assertEquals("invokeMiniProgramAPI:ok", answer(evaluated(web), "3").getString("errMsg"));
            // The splash intent carries the app info as JSON under "finAppInfo", and fromAppId
            // records the applet that asked.
            FinAppInfo opened = new Gson().fromJson(splash.getIntent().getStringExtra("finAppInfo"), FinAppInfo.class);
            assertEquals("demo2", opened.getAppId());
            assertEquals("demo", opened.getFromAppId());
        }
    }

    /**
     * Like LocationApiTest.answer but with the web callback prefix; a JSON error propagates as the
     * test's exception, and no match gives null.
     */
    private static JSONObject answer(List<String> evaluated, String callbackId) throws Exception {
        String prefix = "javascript:FinChatJSBridge.webInvokeCallbackHandler(" + callbackId + ",";
        for (String script : evaluated) {
            if (script.startsWith(prefix)) {
                return new JSONObject(script.substring(prefix.length(), script.length() - 1));
            }
        }
        return null;
    }
}
