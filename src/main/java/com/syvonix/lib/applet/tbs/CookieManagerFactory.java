package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import f.k.c.j;

/**
 * Shared supplier. Every invoke() builds a new WebViewCookieManager rather than returning a cached
 * one.
 */
public final class CookieManagerFactory extends j<WebViewCookieManager> implements f.k.b.a_2<WebViewCookieManager> {
    public static final CookieManagerFactory INSTANCE = new CookieManagerFactory();

    public CookieManagerFactory() {
        super(0);
    }

    @Override
    public final WebViewCookieManager invoke() {
        return new WebViewCookieManager();
    }
}
