/*
 * Tests the finstore APIs on the "demo" applet. base64ToTempFilePath decodes and crops an image
 * into a temp file, and getFinstoreConfig answers with the applet's store record but fails on a
 * plain web page. shareAppMessage and operateWXData are handled by an IAppletHandler that the test
 * installs on FinAppClient. Each test owns a harness in try-with-resources and uses
 * ImageApisTest's invoke and answer helpers. The second test runs with PictureWebView as a shadow,
 * and its finally block puts a NoopAppletHandler back afterwards.
 */
package com.syvonix.lib.applet.api.finstore;

import static com.syvonix.lib.applet.api.image.ImageApisTest.answer;
import static com.syvonix.lib.applet.api.image.ImageApisTest.image;
import static com.syvonix.lib.applet.api.image.ImageApisTest.invoke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.util.Base64;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.impl.NoopAppletHandler;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.webview.WebViewActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The finstore APIs called from the applet's logic layer: base64ToTempFilePath, getFinstoreConfig,
 * and shareAppMessage and operateWXData, answered by the host app's IAppletHandler in the host
 * process.
 */
@RunWith(RobolectricTestRunner.class)
public class FinstoreApisTest {

    @Test
    public void base64ImageIsCroppedIntoATempFileAndTheStoreConfigIsTheAppletsRecord() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            // A 40x20 PNG. Its base64, encoded without line breaks, is embedded straight into the
            // JSON parameters.
            File png = image(new File(h.app.getCacheDir(), "a.png"), 40, 20);
            String base64 = Base64.encodeToString(Files.readAllBytes(png.toPath()), Base64.NO_WRAP);

            // Width defaults to what lies right of x; a destination size needs both sides.
            invoke(h, home, "base64ToTempFilePath", "{\"base64Data\":\"" + base64 + "\",\"x\":10,\"destWidth\":5}", "1");
            // With x=10 on the 40-pixel-wide image, the crop is 40-10=30 wide and keeps the full
            // 20 height. destWidth 5 without destHeight leaves that size unscaled.
            JSONObject result = answer(h, home, "1");
            Bitmap cropped = BitmapFactory.decodeFile(home.getAppletConfig().getLocalFileAbsolutePath(home, result.getString("tempFilePath")));
            assertEquals(30, cropped.getWidth());
            assertEquals(20, cropped.getHeight());

            invoke(h, home, "getFinstoreConfig", "{}", "2");
            // finStoreApp is itself a JSON string inside the answer, so it is parsed again to read
            // appId.
            assertEquals("demo", new JSONObject(answer(h, home, "2").getString("finStoreApp")).getString("appId"));
            // A web page outside an applet has no store record.
            Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/")).setup().get();
            // A standalone WebViewActivity on an outside url has its own FinWebView, not the
            // applet's service view.
            FinWebView webView = web.findViewById(R.id.finWebView);
            // webInvokeHandler is the web page route. Its answers come back through
            // webInvokeCallbackHandler, not invokeCallbackHandler.
            AppletTestHarness.bridge(webView).webInvokeHandler("getFinstoreConfig", "{}", "3");
            h.idle();
            // The whole callback script must match exactly, with only a fail errMsg.
            assertTrue(AppletTestHarness.evaluated(webView).contains(
                    "javascript:FinChatJSBridge.webInvokeCallbackHandler(3,{\"errMsg\":\"getFinstoreConfig:fail\"})"));
        }
    }

    /** The web engine's part Robolectric lacks: a picture of the page for the share fallback. */
    @Implements(android.webkit.WebView.class)
    public static class PictureWebView extends AppletTestHarness.RecordingWebView {
        @Implementation
        protected Picture capturePicture() {
            // A new, empty Picture is returned on each call.
            return new Picture();
        }
    }

    @Test
    @Config(shadows = PictureWebView.class)
    public void shareAndUserInfoGoToTheHostsHandler() throws Exception {
        // Collects what the handler receives, so it can be asserted after the calls.
        Map<String, Object> shared = new HashMap<>();
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The handler is installed before the applet is launched.
            FinAppClient.INSTANCE.getAppletApiManager().setAppletHandler(new IAppletHandler() {
                public Map<String, String> getUserInfo() {
                    Map<String, String> user = new HashMap<>();
                    user.put("nickName", "Ann");
                    return user;
                }

                // Records the title and the image, then reports success at once, which the applet
                // answers as shareAppMessage:ok.
                public void shareAppMessage(String title, Bitmap image, IAppletCallback callback) {
                    shared.put("info", title);
                    shared.put("image", image);
                    callback.onSuccess(null);
                }

                // The remaining methods return null or do nothing, since the test does not check
                // these calls.
                public List<MoreMenuItem> getRegisteredMoreMenuItems(String appId) {
                    return null;
                }

                public void onRegisteredMoreMenuItemClicked(String appId, int index) {
                }

                public void onNavigationBarCloseButtonClicked(String appId) {
                }

                public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId) {
                    return null;
                }
            });
            FinAppHomeActivity home = h.launch("demo");
            // share.png is written into the applet's source folder, so imageUrl "/share.png"
            // resolves to it.
            image(new File(home.getAppletConfig().getMiniAppSourcePath(home), "share.png"), 40, 20);

            invoke(h, home, "shareAppMessage", "{\"title\":\"Hi\",\"imageUrl\":\"/share.png\"}", "1");
            assertEquals("shareAppMessage:ok", answer(h, home, "1").getString("errMsg"));
            // The title argument carries a JSON string with the appId and the call's params, not
            // only the title.
            JSONObject info = new JSONObject((String) shared.get("info"));
            assertEquals("demo", info.getString("appId"));
            assertEquals("Hi", info.getJSONObject("params").getString("title"));
            // 40 is the width of share.png, so the handler got that image.
            assertEquals(40, ((Bitmap) shared.get("image")).getWidth());
            // With isCheck set, the call answers shareAppMessage:cancel.
            invoke(h, home, "shareAppMessage", "{\"isCheck\":true}", "2");
            assertEquals("shareAppMessage:cancel", answer(h, home, "2").getString("errMsg"));

            // With api_name webapi_getuserinfo, the handler's user map comes back under
            // data.userInfo.
            invoke(h, home, "operateWXData", "{\"data\":{\"api_name\":\"webapi_getuserinfo\"}}", "3");
            assertEquals("Ann", answer(h, home, "3").getJSONObject("data").getJSONObject("userInfo").getString("nickName"));
            // With no data given, operateWXData fails.
            invoke(h, home, "operateWXData", "{}", "4");
            assertEquals("operateWXData:fail", answer(h, home, "4").getString("errMsg"));
        } finally {
            // Puts a NoopAppletHandler back even when an assertion failed, so the handler above
            // does not outlive the test.
            FinAppClient.appletHandler = new NoopAppletHandler();
        }
    }
}
