/*
 * Stateless singleton function that builds a new WebViewCookieManager on each call. TbsInitializer
 * hands INSTANCE to a lazy delegate, so each initializer creates one manager, the first time it
 * needs one.
 */
package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CookieManagerFactory extends Lambda<WebViewCookieManager> implements Function0<WebViewCookieManager> {
    public static final CookieManagerFactory INSTANCE = new CookieManagerFactory();

    public CookieManagerFactory() {
        super(0);
    }

    @Override
    public final WebViewCookieManager invoke() {
        return new WebViewCookieManager();
    }
}
