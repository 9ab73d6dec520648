/*
 * Checks that host APIs added through the two extension registries are reached only from their own
 * layer. One echo API goes into the logic-layer registry and one into the web registry. The
 * service web view can call the first but gets a fail for the second, while a page's web view
 * calls the second through the web bridge. Both are unregistered in finally because the registries
 * belong to FinAppClient.INSTANCE and outlive the test.
 */
package com.syvonix.lib.applet.api.impl;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionApiManagerImplTest {

    /** A host API answering its one name with the x it was given. */
    private static IApi echo(String name) {
        // Answers {"echo":x}. optInt turns a missing or non-numeric x into 0, a JSONException ends
        // in onFail, and activity results are ignored.
        return new IApi() {
            public String[] apis() { return new String[]{name}; }
            public void onCreate() { }
            public void onDestroy() { }
            public void invoke(String event, JSONObject param, ICallback callback) {
                try {
                    callback.onSuccess(new JSONObject().put("echo", param.optInt("x")));
                } catch (JSONException e) {
                    callback.onFail();
                }
            }
            public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) { }
        };
    }

    @Test
    public void hostApisAnswerTheAppletsCalls() throws Exception {
        // Different names, so the answer from each registry can be told apart.
        IApi api = echo("hostEcho"), webApi = echo("hostWebEcho");
        FinAppClient.INSTANCE.getExtensionApiManager().registerApi(api);
        FinAppClient.INSTANCE.getExtensionWebApiManager().registerApi(webApi);
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            FinWebView service = AppletTestHarness.serviceWebView(home);
            // The bridge appends errMsg after the API's own keys, giving
            // {"echo":5,"errMsg":"hostEcho:ok"} for callback 7.
            AppletTestHarness.bridge(service).invokeHandler("hostEcho", "{\"x\":5}", "7");
            // A name only the web registry holds is not the logic layer's.
            AppletTestHarness.bridge(service).invokeHandler("hostWebEcho", "{\"x\":5}", "8");
            h.idle();
            assertTrue(AppletTestHarness.evaluated(service).contains(
                    "javascript:FinChatJSBridge.invokeCallbackHandler(7,{\"echo\":5,\"errMsg\":\"hostEcho:ok\"})"));
            // A fail answer carries errMsg alone, without the API's payload.
            assertTrue(AppletTestHarness.evaluated(service).contains(
                    "javascript:FinChatJSBridge.invokeCallbackHandler(8,{\"errMsg\":\"hostWebEcho:fail\"})"));

            // The applet's web pages (its HTML layer) reach the web registry.
            FinWebView web = AppletTestHarness.page(home).htmlWebView.webView;
            // Web pages call through webInvokeHandler and are answered through
            // webInvokeCallbackHandler, here with id 9.
            AppletTestHarness.bridge(web).webInvokeHandler("hostWebEcho", "{\"x\":6}", "9");
            h.idle();
            assertTrue(AppletTestHarness.evaluated(web).contains(
                    "javascript:FinChatJSBridge.webInvokeCallbackHandler(9,{\"echo\":6,\"errMsg\":\"hostWebEcho:ok\"})"));
        } finally {
            FinAppClient.INSTANCE.getExtensionApiManager().unregisterApi(api);
            FinAppClient.INSTANCE.getExtensionWebApiManager().unregisterApi(webApi);
        }
    }
}
