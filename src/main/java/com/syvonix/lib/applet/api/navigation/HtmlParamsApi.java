/*
 * Answers the single bridge event "getNonBusinessDomainHtmlParams" by building a JSON object from
 * the hosting activity's app info and the shared domain checker, then passing it to the callback.
 * Other event names are ignored and the callback is not called. A JSONException while filling the
 * object ends in onFail instead.
 */
package com.syvonix.lib.applet.api.navigation;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlParamsApi extends BaseApi {

    public final FinAppHomeActivity activity;

    static {
        new Companion();
    }

    public HtmlParamsApi(FinAppHomeActivity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "getNonBusinessDomainHtmlParams"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // Only the name listed in apis() does anything; any other event falls to default and no
        // callback is made.
        switch (event) {
            case "getNonBusinessDomainHtmlParams":
                buildHtmlParams(callback);
                break;
            default:
                break;
        }
    }

    private void buildHtmlParams(ICallback callback) {
        JSONObject result = new JSONObject();
        try {
            FinAppInfo finAppInfo = this.activity.getFinAppInfo();
            String appName = finAppInfo.getAppTitle();
            // When the title is null, or blank, the app id is sent as "appName" instead.
            if (appName == null || StringsKt.isBlank(appName)) {
                appName = finAppInfo.getAppId();
            }
            result.put("appName", appName);
            result.put("appAvatar", finAppInfo.getAppAvatar());
            DomainChecker domainChecker = AppDataSource.INSTANCE.getDomainChecker();
            // With no domain checker, null is put, and org.json's put with a null value leaves
            // "url" out of the result rather than storing a JSON null; a null avatar above is
            // dropped the same way.
            result.put("url", domainChecker != null ? domainChecker.getResult("business") : null);
            callback.onSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
