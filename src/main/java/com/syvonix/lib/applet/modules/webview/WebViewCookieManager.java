/*
 * Expires web view cookies for a list of URLs through the Tencent X5 CookieManager. For each URL
 * it reads the current cookie string. For every name=value pair, it writes an empty value with a
 * past expiry under each host key derived from the URL, then flushes. The host keys are the host,
 * the host with a leading dot, and, for hosts with at least two dots, the suffix starting at the
 * first dot.
 */
package com.syvonix.lib.applet.modules.webview;

import android.net.Uri;
import com.tencent.smtt.sdk.CookieManager;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class WebViewCookieManager {
    private final HashSet<String> getHostKeys(String domain) {
        HashSet hostKeys = new HashSet();
        Uri uri = Uri.parse(domain);
        Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.parse(domain)");
        String host = uri.getHost();
        if (host != null) {
            Intrinsics.checkExpressionValueIsNotNull(host, "Uri.parse(domain).host ?: return hostKeys");
            hostKeys.add(host);
            hostKeys.add(".".concat(host));
            // More than one dot: also cover the parent domain
            if (StringsKt.indexOf(host, ".", 0, false) != StringsKt.lastIndexOf(host, ".", StringsKt.getLastIndex(host), false)) {
                String parentDomain = host.substring(host.indexOf(46, 0));
                Intrinsics.checkExpressionValueIsNotNull(parentDomain, "(this as java.lang.String).substring(startIndex)");
                hostKeys.add(parentDomain);
            }
        }

        return hostKeys;
    }

    private final void expireCookies(String url) {
        CookieManager cookieManagerTbs = CookieManager.getInstance();
        if (cookieManagerTbs != null) {
            // When the X5 core is loaded, cookies are read from it. Otherwise the system
            // CookieManager is used. If the read fails, cookies stays null and nothing is expired.
            String cookies = cookieManagerTbs.getCookie(url);

            if (cookies != null) {
                Iterator iterator = StringsKt.split(cookies, new String[]{";"}, false, 0).iterator();

                while (iterator.hasNext()) {
                    String cookieParam = (String) iterator.next();
                    List cookie = StringsKt.split(cookieParam, new String[]{"="}, false, 0);
                    // Pieces without "=" are skipped; only the name before the first "=" is used.
                    if (cookie.size() < 2) {
                        continue;
                    }

                    // The host keys depend only on url, so every cookie is written against the
                    // same set.
                    HashSet<String> hostKeys = this.getHostKeys(url);
                    if (hostKeys.isEmpty()) {
                        continue;
                    }

                    for (String host : hostKeys) {
                        StringBuilder builder = new StringBuilder();
                        builder.append((String) cookie.get(0));
                        // An empty value with an expiry at the Unix epoch makes the cookie manager
                        // drop the cookie.
                        builder.append("=; Expires=Mon, 1 Jan 1970 00:00:00 GMT");
                        String expiredCookie = builder.toString();
                        cookieManagerTbs.setCookie(host, expiredCookie);
                    }
                }
                // flush runs once per URL after all writes, and only when a cookie string was
                // read.
                cookieManagerTbs.flush();
            }
        }
    }

    /**
     * Each entry should be a full URL with a scheme, because Uri.parse needs one to find a host. A
     * bare domain gives no host keys, so nothing is expired.
     */
    public final void removeCookies(List<String> domains) {
        if (domains == null) {
            Intrinsics.checkParameterIsNotNull(domains, "domains");
        } else {
            FinAppTrace.d("WebViewCookieManager", "removeCookies : " + domains);
            Iterator<String> iterator = domains.iterator();
            while (iterator.hasNext()) {
                String domain = iterator.next();
                this.expireCookies(domain);
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
