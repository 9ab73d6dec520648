package com.syvonix.lib.applet.modules.webview;

import android.net.Uri;
import android.webkit.CookieManager;

import com.syvonix.lib.applet.client.FinAppTrace;

import d.c.a.b.s0;

import f.k.c.f_2;
import f.k.c.i;
import f.p.m;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Expires every cookie visible for a url by rewriting it with an empty value and a 1970 Expires
 * date.
 */
public final class WebViewCookieManager {
    private final HashSet<String> getHostKeys(String domain) {
        HashSet hostKeys = new HashSet();
        Uri uri = Uri.parse(domain);
        i.a(uri, "Uri.parse(domain)");
        String host = uri.getHost();
        if (host != null) {
            i.a((Object) host, "Uri.parse(domain).host ?: return hostKeys");
            hostKeys.add(host);
            hostKeys.add(".".concat(host));
            // More than one dot: also cover the parent domain
            if (m.a((CharSequence) host, ".", 0, false, 6) != m.b((CharSequence) host, ".", 0, false, 6)) {
                String parentDomain = host.substring(host.indexOf(46, 0));
                i.a((Object) parentDomain, "(this as java.lang.String).substring(startIndex)");
                hostKeys.add(parentDomain);
            }
        }

        return hostKeys;
    }

    private final void expireCookies(String url) {
        d.c.a.b.a_2 cookieManagerTbs = d.c.a.b.a_2.c();
        if (cookieManagerTbs != null) {
            String cookies = null;
            s0 core = s0.c();
            // When the X5 core is loaded, cookies are read from it by a reflective call. Otherwise
            // the system CookieManager is used. If the read fails, cookies stays null and nothing
            // is expired.
            if (core != null && core.a()) {
                Object result = core.b().a.a("com.tencent.tbs.tbsshell.WebCoreProxy", "getCookie", new Class[]{ String.class }, url);
                if (result != null) {
                    cookies = (String) result;
                }
            } else {
                try {
                    cookies = CookieManager.getInstance().getCookie(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (cookies != null) {
                Iterator iterator = m.a((CharSequence) cookies, new String[]{";"}, false, 0, 6).iterator();

                while (iterator.hasNext()) {
                    String cookieParam = (String) iterator.next();
                    List cookie = m.a((CharSequence) cookieParam, new String[]{"="}, false, 0, 6);
                    // Entries with no "=" are skipped.
                    if (cookie.size() < 2) {
                        continue;
                    }

                    HashSet<String> hostKeys = this.getHostKeys(url);
                    if (hostKeys.isEmpty()) {
                        continue;
                    }

                    for (String host : hostKeys) {
                        StringBuilder builder = new StringBuilder();
                        builder.append((String) cookie.get(0));
                        // A past Expires date with an empty value makes the cookie store drop the
                        // cookie.
                        builder.append("=; Expires=Mon, 1 Jan 1970 00:00:00 GMT");
                        String expiredCookie = builder.toString();
                        cookieManagerTbs.a(host, expiredCookie);
                    }
                }
                // Runs once, after all cookies of this url have been rewritten.
                cookieManagerTbs.b();
            }
        }
    }

    /**
     * domains must not be null. Each entry is treated as a url, so it needs a scheme for any host
     * to be found.
     */
    public final void removeCookies(List<String> domains) {
        if (domains == null) {
            i.a("domains");
            throw null;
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

        public Companion(f_2 marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
