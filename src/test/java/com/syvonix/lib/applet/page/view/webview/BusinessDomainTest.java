package com.syvonix.lib.applet.page.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.utils.FileDownloader;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The applet page's web-view component (insertHTMLWebView, links inside it) against the applet's
 * business domains: a listed domain loads, a document there opens in the viewer, any other shows
 * web/nonBusinessDomain.html, whose getNonBusinessDomainHtmlParams call is answered with the
 * applet's name and the refused url.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessDomainTest {

    @Test
    public void refusedNavigationShowsTheNonBusinessDomainPage() throws Exception {
        // Port 0 binds a free port; a backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "report".getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length makes this a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String allowed = "http://127.0.0.1:" + server.getAddress().getPort();
        String outside = "http://localhost:" + server.getAddress().getPort() + "/news";
        try (AppletTestHarness h = new AppletTestHarness()) {
            // Put before launch, because the served applet info builds customData.appRuntimeDomain
            // from this map.
            h.backend.runtimeDomains.put("demo", Collections.singletonMap("business",
                    Collections.singletonMap("domains", Collections.singletonList(allowed))));
            FinAppHomeActivity home = h.launch("demo");
            PageView page = AppletTestHarness.page(home);
            FinHTMLWebView html = page.htmlWebView.webView;
            // The system web view inside FinHTMLWebView, whose loads and clients Robolectric's
            // shadow records.
            android.webkit.WebView system = AppletTestHarness.systemWebView(html);
            JsBridgeInterface pageBridge = AppletTestHarness.bridge(page.currentWebView);

            pageBridge.invokeHandler("insertHTMLWebView", new JSONObject().put("src", outside).toString(), "1");
            h.idle();
            // The outside src is never loaded; the placeholder asset is loaded in its place.
            assertEquals("file:///android_asset/web/nonBusinessDomain.html", shadowOf(system).getLastLoadedUrl());

            // Links inside the web view: to a listed domain the web view loads it, to another the
            // page is shown again.
            assertFalse(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, allowed + "/home"));
            // True means the web view does not load the url itself. The placeholder is loaded
            // again instead, as the next assertion shows.
            assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, outside + "?p=2"));
            assertEquals("file:///android_asset/web/nonBusinessDomain.html", shadowOf(system).getLastLoadedUrl());

            // The page asks for its params; the answer goes back to it.
            AppletTestHarness.bridge(html).webInvokeHandler("getNonBusinessDomainHtmlParams", "{}", "1");
            h.idle();
            String prefix = "javascript:FinChatJSBridge.webInvokeCallbackHandler(1,";
            String answer = AppletTestHarness.evaluated(html).stream().filter(s -> s.startsWith(prefix)).findFirst().get();
            // Cuts off the prefix and the closing parenthesis, leaving the JSON argument.
            JSONObject params = new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
            assertEquals("getNonBusinessDomainHtmlParams:ok", params.getString("errMsg"));
            // The url is the last one refused, query included, not the src from the insert.
            assertEquals(outside + "?p=2", params.getString("url"));
            assertEquals("demo", params.getString("appName"));

            // A document on a listed domain opens in the viewer once downloaded.
            pageBridge.invokeHandler("updateHTMLWebView", new JSONObject().put("src", allowed + "/report.pdf").toString(), "2");
            Intent[] viewer = new Intent[1];
            // Polls until an activity start is recorded; the one-element array lets the lambda
            // keep the intent it took.
            h.idleUntil("the document viewer", () -> (viewer[0] = shadowOf(h.app).getNextStartedActivity()) != null);
            assertEquals(DocumentViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
            File document = new File(viewer[0].getStringExtra("filePath"));
            assertEquals("pdf", viewer[0].getStringExtra("fileExt"));
            // The saved file holds exactly the body the server sent.
            assertEquals("report", new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));

            // A document the server does not have fails to download and leaves no file behind.
            server.createContext("/gone.pdf", exchange -> {
                exchange.sendResponseHeaders(404, 9);
                exchange.getResponseBody().write("not found".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            AtomicInteger error = new AtomicInteger();
            new FileDownloader().download(allowed + "/gone.pdf", document.getParent(), "gone.pdf", new FinCallback<File>() {
                @Override
                public void onSuccess(File file) {
                }

                @Override
                public void onError(int code, String message) {
                    error.set(code);
                }

                @Override
                public void onProgress(int progress, String info) {
                }
            });
            // Polls until onError stores a code, so it relies on the failure code not being 0, the
            // AtomicInteger's initial value.
            h.idleUntil("the download's failure", () -> error.get() != 0);
            // The server's 404 reaches the callback as code -6.
            assertEquals(-6, error.get());
            assertFalse(new File(document.getParent(), "gone.pdf").exists());
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
