package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity;

import android.webkit.URLUtil;

public class FinHTMLWebView extends FinUIWebView {
    public long lastLoadTime;
    public String currentUrl;

    public FinHTMLWebView(Context context) {
        super(context);
    }

    public FinHTMLWebView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * With no domain checker, or a domain the checker rejects, a local placeholder page loads instead.
     * Supported documents open in the viewer and leave currentUrl and lastLoadTime unchanged.
     */
    private void navigateTo(String url) {
        DomainChecker domainChecker = AppDataSource.INSTANCE.getDomainChecker();
        if (domainChecker == null || (!domainChecker.checkBusinessDomain(url))) {
            url = "file:///android_asset/web/nonBusinessDomain.html";
        }else if (DocumentViewerActivity.launcher.isSupportedExt(url)) {
            DocumentViewerActivity.launcher.openFromUrl(getContext(), url, null);
            return;
        }
        startLoad(url);
    }

    /**
     * Records the URL and time before loading because loadWithDebounce compares against both.
     */
    private void startLoad(String url) {
        currentUrl = url;
        lastLoadTime = System.currentTimeMillis();
        loadUrl(url);
    }


    /**
     * Invalid URLs are ignored. For example, the same URL requested 120 ms after the last load
     * stops that load and retries 180 ms later. A rejected URL is never debounced, since
     * currentUrl then holds the placeholder.
     */
    public void loadWithDebounce(String url){
        if(!URLUtil.isNetworkUrl(url)) return;
        long currentTime = System.currentTimeMillis();
        long interval = currentTime- lastLoadTime;
        // A repeated load of the same URL within 300 ms is deferred until the interval has passed
        if(url.equals(currentUrl) && interval < 300){
            stopLoading();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPage(FinHTMLWebView.this,url);
                }
            },300 - interval);
        }else{
            navigateTo(url);
        }
    }

    /**
     * Static entry for the delayed runnable. It goes through navigateTo, so the domain check runs
     * again.
     */
    public static void openPage(FinHTMLWebView finHTMLWebView, String url) {
        finHTMLWebView.navigateTo(url);
    }

    @Override
    public String tag() {
        return "FinHTMLWebView";
    }


}
