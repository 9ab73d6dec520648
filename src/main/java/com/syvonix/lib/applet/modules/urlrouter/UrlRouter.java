package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Context;
import android.net.Uri;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;

import f.p.g_2;
import f.p.h;
import f.p.i;
import f.p.m;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Turns a deep link of the form <scheme>://applet/appid/<id>?k=v into a startApplet call.
 */
public final class UrlRouter {
    public final i appIdPattern = new i("applet/appid/(.*)");
    public final Context context;

    public UrlRouter(Context context) {
        if (context == null) {
            f.k.c.i.a("context");
            throw null;
        }
        this.context = context;
    }

    /**
     * url must not be null. Urls that fail the scheme check are dropped silently.
     */
    public final void openApplet(String url) {
        if (url == null) {
            f.k.c.i.a("url");
            throw null;
        }
        if (!this.matchesUrlScheme(url)) {
            return;
        }

        // Part of the url after "://", or the whole url if there is none
        String matchUrl = m.a(url, "://", url);

        if (this.appIdPattern.a(matchUrl)) {
            Matcher matcher = this.appIdPattern.a.matcher(matchUrl);
            f.k.c.i.a(matcher, "nativePattern.matcher(input)");
            h matchResult;
            // matches() needs the whole remainder to fit, so "applet/appid/" must come directly
            // after "://".
            if (!matcher.matches()) {
                matchResult = null;
            } else {
                matchResult = new h(matcher, matchUrl);
            }
            String appId = null;
            if (matchResult != null) {

                if (matchResult.a == null) {
                    matchResult.a = new g_2(matchResult);
                }

                List<String> list = matchResult.a;
                if (list == null) {
                    f.k.c.i.a();
                    throw null;
                }

                String group = list.get(1);
                if (group != null) {
                    appId = m.b(group, "?", (String) null, 2);
                }
            }

            // Nothing is started when no app id could be taken from the link.
            if (appId == null || m.b(appId)) {
                return;
            }

            // The parameters are read from the full url. LinkedHashMap keeps them in the order Uri
            // reports them. A repeated key keeps only its first value, and a key without a value
            // maps to "".
            Map params = new LinkedHashMap();
            Uri uri = Uri.parse(url);
            f.k.c.i.a(uri, "uri");
            Set queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                Iterator iterator = queryParameterNames.iterator();
                while (iterator.hasNext()) {
                    Object nextParamKey = iterator.next();
                    String key = (String) nextParamKey;
                    String value = uri.getQueryParameter(key);
                    f.k.c.i.a((Object) key, "key");

                    String ss = value;
                    if (value == null) {
                        ss = "";
                    }

                    params.put(key, ss);
                }
            }
            FinAppClient.INSTANCE.getAppletApiManager().startApplet(this.context, appId, params);
        }
    }

    private final String getUrlScheme() {
        // The string resource is read again on every call.
        String scheme = context.getString(R.string.fin_applet_router_url_scheme);
        f.k.c.i.a((Object) scheme, "context.getString(R.stri\u2026applet_router_url_scheme)");
        return scheme;
    }

    private final boolean matchesUrlScheme(String url) {
        return m.b(url, this.getUrlScheme(), false, 2);
    }
}
