package com.syvonix.lib.applet.page.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * 小程序页面的 WebViewClient
 */

public class PageWebViewClient extends WebViewClient {

    /**
     * Optional receiver of relayed events; each callback null-checks it, so it may be left null.
     */
    public PageListener listener;
    public AppConfig pathResolver;

    /**
     * Null until the first onPageStarted; afterwards it holds the latest started URL.
     */
    public String currentUrl;

    public PageWebViewClient(AppConfig pathResolver, PageListener listener) {
        this.pathResolver = pathResolver;
        this.listener = listener;
    }

    /**
     * 拦截 finfile：// 协议的 url 返回对应的本地文件作为响应内容
     */
    private WebResourceResponse resolveFinfileRequest(Context context, String url) {
        // Stays null for empty or non-finfile URLs, which tells the caller to fall back to super's
        // default loading.
        WebResourceResponse response = null;
        if (!TextUtils.isEmpty(url) && url.startsWith("finfile://")) {
            String filePath = pathResolver.getLocalFileAbsolutePath(context, url);
            // Rejects resolved paths that step up a directory. For example, "a/../b" splits into
            // "a", "..", "b" and returns null.
            if (hasParentSegment(filePath)) {
                return null;
            }
            File file = new File(filePath);
            return createFileResponse(file);
        }
        return response;
    }

    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        // Splits on both '/' and '\'; only a whole ".." segment matches, so a name such as "..foo"
        // passes.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    private WebResourceResponse createFileResponse(File file) {
        if (!file.exists() && !file.isFile()) {
            return null;
        }
        try {
            WebResourceResponse response = new WebResourceResponse("image/*", "UTF-8", new FileInputStream(file));
            Map<String, String> headers = new HashMap<String, String>();
            // Lets pages from any origin read the response and send a Content-Type header.
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Access-Control-Allow-Headers", "Content-Type");
            response.setResponseHeaders(headers);
            return response;
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the trace is printed and null is returned, so the
            // request falls back to default loading.
            e.printStackTrace();
        }
        return null;
    }

    private void injectEnvironmentScript(WebView view) {
        if (view == null) {
            return;
        }
        // Sets the environment marker and defines a stub FinchatJSBridge with a no-op
        // subscribeHandle only when none exists, so an existing bridge is kept.
        final String injectScript = "window.__fcjs_environment='miniprogram'; if(!window.FinchatJSBridge) { window.FinchatJSBridge = {subscribeHandle: function() {}}}";
        view.evaluateJavascript(injectScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d("FinWebViewClient", "onReceiveValue : " + s);
            }
        });
    }

    /**
     * 判断使用哪个方式加载url
     */
    private boolean handleNavigation(WebView view, String url) {
        // Returns true when the navigation is consumed here, and false to let the WebView load it
        // itself.
        if (view == null || url == null) {
            return false;
        }
        final DomainChecker checker = AppDataSource.INSTANCE.getDomainChecker();
        // A missing checker counts as a failed check, so every URL is redirected to the bundled
        // notice page.
        if (checker == null || !checker.checkBusinessDomain(url)) {
            view.loadUrl("file:///android_asset/web/nonBusinessDomain.html");
            return true;
        }
        Context context = view.getContext();
        // Opens the dialer with the number prefilled instead of loading the URL.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } else if (DocumentViewerActivity.launcher.isSupportedExt(url)) {
            DocumentViewerActivity.launcher.openFromUrl(context, url, null);
            return true;
        } else {
            // Navigating again to the current URL is loaded explicitly and consumed; any other URL
            // returns false.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (listener != null) {
            listener.onVisitedHistoryUpdated(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injected after loading as well as at start, so the marker and stub are also set on the
        // finished document.
        injectEnvironmentScript(view);

        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Recorded before the listener runs, so handleNavigation can compare later navigations
        // against it.
        currentUrl = url;

        injectEnvironmentScript(view);

        if (listener != null) {
            listener.onPageStarted(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (listener != null) {
            // The request's URL string and its isForMainFrame() flag are passed as url and isMainFrame.
            listener.onReceivedError(view, request.getUrl().toString(), request.isForMainFrame());
        }
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = uri.toString();
        FinAppTrace.d("InterceptRequest", String.format("url=%s", url));
        // A non-null response means a local finfile file was served; null falls through to super.
        WebResourceResponse response = resolveFinfileRequest(view.getContext(), url);
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        FinAppTrace.d("InterceptRequest", String.format("url=%s", url));
        WebResourceResponse response = resolveFinfileRequest(view.getContext(), url);
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // A null URI skips the domain check and goes straight to default handling.
        if (uri == null) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        String url = uri.toString();
        if (handleNavigation(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Applies the same navigation rules as the request-based overload.
        if (handleNavigation(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Receives page events after this client has run super's handling and its own injection.
     */
    public interface PageListener {

        /**
         * This callback is used to tell host app that page has finished loading.
         *
         * @param webView The WebView that is initiating the callback.
         * @param url     The URL corresponding to the page navigation that triggered this callback.
         */
        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url);

        /**
         * isMainFrame tells whether the failed request belonged to the top-level page or to a
         * subresource or frame.
         */
        void onReceivedError(WebView webView, String url, boolean isMainFrame);

        /**
         * isReload is passed through unchanged from doUpdateVisitedHistory.
         */
        void onVisitedHistoryUpdated(WebView webView, String url, boolean isReload);

    }
}
