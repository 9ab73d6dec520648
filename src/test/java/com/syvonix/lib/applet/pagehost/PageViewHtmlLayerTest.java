package com.syvonix.lib.applet.pagehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.JsBridgeInterface;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageViewHtmlLayerTest {

    @Test
    public void pageInsertsUpdatesAndRemovesItsHtmlLayer() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            PageView page = AppletTestHarness.page(home);
            JsBridgeInterface bridge = AppletTestHarness.bridge(page.currentWebView);
            WebView html = AppletTestHarness.systemWebView(page.htmlWebView.webView);

            // The demo applet declares no business domains: an outside page gets the placeholder.
            bridge.invokeHandler("insertHTMLWebView", "{\"src\":\"https://example.com/a\"}", "3");
            h.idle();
            assertEquals(View.VISIBLE, page.htmlWebView.getVisibility());
            assertEquals("file:///android_asset/web/nonBusinessDomain.html", shadowOf(html).getLastLoadedUrl());
            // The service web view gets the same src JSON, with this page's web view id as the
            // last argument.
            assertTrue(AppletTestHarness.evaluated(AppletTestHarness.serviceWebView(home)).contains(
                    "javascript:FinChatJSBridge.subscribeHandler('insertHTMLWebView',{\"src\":\"https://example.com/a\"},"
                            + page.getWebViewId() + ")"));

            // As the applet's store record would declare it.
            AppDataSource.INSTANCE.setDomainChecker(new DomainChecker(new Gson().fromJson(
                    "{\"business\":{\"domains\":[\"https://example.com\"]}}", AppRuntimeDomain.class)));
            bridge.invokeHandler("updateHTMLWebView", "{\"src\":\"https://example.com/b\"}", "4");
            h.idle();
            // A url under the listed origin loads directly instead of the placeholder.
            assertEquals("https://example.com/b", shadowOf(html).getLastLoadedUrl());

            bridge.invokeHandler("removeHTMLWebView", "{}", "5");
            h.idle();
            // Removal hides the layer as GONE, which frees its space instead of only making it
            // invisible.
            assertEquals(View.GONE, page.htmlWebView.getVisibility());
        }
    }
}
