/*
 * Turns a deep-link URL into an applet launch. The URL must start with the scheme held in a string
 * resource, and the part after "://" must be applet/appid/ followed by the id. The query
 * parameters become a string map, which goes with the id and the stored context to the client's
 * applet API manager. A URL that fails any check returns silently without launching anything.
 */
package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Context;
import android.net.Uri;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UrlRouter {
    /**
     * Group 1 captures everything after applet/appid/, including the query; openApplet later cuts
     * it at the first "?".
     */
    public final Regex appIdPattern = new Regex("applet/appid/(.*)");
    public final Context context;

    public UrlRouter(Context context) {
        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }
        this.context = context;
    }

    public final void openApplet(String url) {
        if (url == null) {
            Intrinsics.checkParameterIsNotNull(url, "url");
        }
        // The prefix check is case-sensitive and runs against the raw URL, not a parsed scheme.
        if (!this.matchesUrlScheme(url)) {
            return;
        }

        // Part of the url after "://", or the whole url if there is none
        String matchUrl = StringsKt.substringAfter(url, "://", url);

        if (this.appIdPattern.matches(matchUrl)) {
            // matchEntire needs the whole remainder to fit, so "applet/appid/" must come directly
            // after "://".
            MatchResult matchResult = this.appIdPattern.matchEntire(matchUrl);
            String appId = null;
            if (matchResult != null) {
                List<String> list = matchResult.getGroupValues();
                String group = list.get(1);
                if (group != null) {
                    appId = StringsKt.substringBefore(group, "?", group);
                }
            }

            // An empty id, as in applet/appid/?x=1, stops here without launching.
            if (appId == null || StringsKt.isBlank(appId)) {
                return;
            }

            // LinkedHashMap keeps the parameters in the order Uri reports their names.
            Map params = new LinkedHashMap();
            Uri uri = Uri.parse(url);
            Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
            Set queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                Iterator iterator = queryParameterNames.iterator();
                while (iterator.hasNext()) {
                    Object nextParamKey = iterator.next();
                    String key = (String) nextParamKey;
                    // A repeated key contributes one value only, because getQueryParameterNames
                    // yields each name once and getQueryParameter returns the first decoded value.
                    String value = uri.getQueryParameter(key);
                    Intrinsics.checkExpressionValueIsNotNull(key, "key");

                    String ss = value;
                    // A null value is stored as an empty string, so the map never holds null.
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
        String scheme = context.getString(R.string.fin_applet_router_url_scheme);
        Intrinsics.checkExpressionValueIsNotNull(scheme, "context.getString(R.stri\u2026applet_router_url_scheme)");
        return scheme;
    }

    private final boolean matchesUrlScheme(String url) {
        return StringsKt.startsWith(url, this.getUrlScheme(), false);
    }
}
