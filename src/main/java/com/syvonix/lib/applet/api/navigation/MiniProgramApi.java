/*
 * Routes the bridge event "invokeMiniProgramAPI" to one of several sub-operations chosen by the
 * request's "name" field, most of which read their options from a nested "arg" object. Page
 * navigation is rewritten and handed to the activity's onPageEvent. Mini-program jumps go to a
 * lazily built navigate handler, and image picking and local image reads go to a lazily built
 * image handler. Downloads and documents go to handlers created in the constructor. Results return
 * through the ICallback given with each request, and activity results with request codes 1 or 2
 * are passed back to the image handler.
 */
package com.syvonix.lib.applet.api.navigation;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.WebApiInvoker;
import com.syvonix.lib.applet.api.download.DownloadHandler;
import com.syvonix.lib.applet.api.file.FileModuleHandler;
import com.syvonix.lib.applet.api.image.ImageModuleHandler;
import com.syvonix.lib.applet.api.openapi.NavigateModuleHandler;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MiniProgramApi extends BaseApi {

    public final FinAppHomeActivity activity;
    /**
     * Created eagerly in the constructor, unlike the image and navigate handlers; used only by
     * openDocument.
     */
    public final FileModuleHandler documentHandler;
    public final DownloadHandler downloadHandler;
    /**
     * Lazy holder for the NavigateModuleHandler used by the two mini-program jumps; read it
     * through getAppletNavigateModuleHandler, which builds the handler on the first call.
     */
    public final Lazy appletNavigateModuleHandler;

    public MiniProgramApi(final FinAppHomeActivity activity, final ApiListener apiListener) {
        super(activity);

        this.activity = activity;
        this.documentHandler = new FileModuleHandler(this.activity, apiListener);
        this.downloadHandler = new DownloadHandler(this.activity, apiListener);
        // Both handlers are built lazily, on first use.
        this.imageModuleHandler = LazyKt.lazy(new Function0<ImageModuleHandler>() {
            public final ImageModuleHandler invoke() {
                return new ImageModuleHandler(activity, apiListener);
            }
        });
        this.appletNavigateModuleHandler = LazyKt.lazy(new Function0<NavigateModuleHandler>() {
            public final NavigateModuleHandler invoke() {
                return new NavigateModuleHandler(activity, apiListener);
            }
        });
    }

    /**
     * Kotlin Lazy whose ImageModuleHandler is created on the first getImageModuleHandler call;
     * later calls reuse that same instance.
     */
    public final Lazy imageModuleHandler;
    /**
     * The cast is needed because the field is a raw Lazy; the first call runs the factory set up
     * in the constructor.
     */
    private final ImageModuleHandler getImageModuleHandler() {
        Lazy lazy = imageModuleHandler;
        return (ImageModuleHandler) lazy.getValue();
    }

    private final NavigateModuleHandler getAppletNavigateModuleHandler() {
        Lazy lazy = appletNavigateModuleHandler;
        return (NavigateModuleHandler) lazy.getValue();
    }

    static {
        new Companion();
    }


    public static final class Companion {
        public Companion() {
        }

    }

    @Override
    public String[] apis() {
        return new String[]{
                "invokeMiniProgramAPI"
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // Event names other than "invokeMiniProgramAPI" are ignored and the callback is never
        // called.
        switch (event) {
            case "invokeMiniProgramAPI":
                invokeApi(param, callback);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // Request codes 1 and 2 belong to the image handler
        switch (requestCode) {
            case 1:
            case 2:
                getImageModuleHandler().onActivityResult(requestCode, resultCode, data, callback);
                break;
            // Other request codes are dropped without touching the callback.
            default:
                break;
        }
    }

    private void invokeApi(JSONObject param, ICallback callback) {
        // An empty request fails at once; a missing "name" reaches the next check because
        // optString returns an empty string, which isBlank rejects.
        if (param.length() < 1) {
            callback.onFail();
            return;
        }
        final String apiName = param.optString("name");
        if (apiName == null || StringsKt.isBlank(apiName)) {
            callback.onFail();
            return;
        }
        // Names are matched case-sensitively, and an unknown name falls to default without calling
        // the callback.
        switch (apiName) {
            case "getAppletInfo":
                getAppletInfo(callback);
                break;
            case "reLaunch":
                reLaunch(param, callback);
                break;
            case "redirectTo":
                redirectTo(param, callback);
                break;
            case "switchTab":
                switchTab(param, callback);
                break;
            case "navigateTo":
                navigateTo(param, callback);
                break;
            case "navigateBack":
                navigateBack(param, callback);
                break;
            case "navigateToMiniProgram":
                navigateToMiniProgram(param, callback);
                break;
            case "navigateBackMiniProgram":
                navigateBackMiniProgram(param, callback);
                break;
            case "close":
                close(callback);
                break;
            case "chooseImage":
                chooseImage(param, callback);
                break;
            case "downloadFile":
                downloadFile(param, callback);
                break;
            case "getLocalImgData":
                getLocalImgData(param, callback);
                break;
            case "openDocument":
                openDocument(param, callback);
                break;
            case "getEnv":
                getEnv(callback);
                break;
            case "postMessage":
                postMessage(param, callback);
                break;
            default:
                break;
        }
    }

    private void getAppletInfo(ICallback callback) {
        FinAppInfo finAppInfo = this.activity.getFinAppInfo();
        try {
            JSONObject result = new JSONObject();
            String appId;
            String ret = "";
            appId = finAppInfo.getAppId();
            // Each null field is replaced with an empty string so every key is present in the
            // result, e.g. a missing user id gives "userId": "".
            result.put("appId", appId == null ? ret : appId);
            String appTitle;
            appTitle = finAppInfo.getAppTitle();
            result.put("appTitle", appTitle == null ? ret : appTitle);
            String appAvatar;
            appAvatar = finAppInfo.getAppAvatar();
            result.put("appAvatar", appAvatar == null ? ret : appAvatar);
            String appDescription;
            appDescription = finAppInfo.getAppDescription();
            result.put("appDescription", appDescription == null ? ret : appDescription);
            String appThumbnail;
            appThumbnail = finAppInfo.getAppThumbnail();
            result.put("appThumbnail", appThumbnail == null ? ret : appThumbnail);
            String userId;
            userId = finAppInfo.getUserId();
            result.put("userId", userId == null ? ret : userId);
            // When no page view is current, "path" is also sent as an empty string.
            PageView navigator = this.activity.getCurrentPageView();
            String pagePath = null;
            if (navigator != null) pagePath = navigator.getPagePath();
            result.put("path", pagePath == null ? ret : pagePath);
            callback.onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void reLaunch(JSONObject param, ICallback callback) {
        navigate("reLaunch", param, callback);
    }

    private void redirectTo(JSONObject param, ICallback callback) {
        navigate("redirectTo", param, callback);
    }

    private void switchTab(JSONObject param, ICallback callback) {
        navigate("switchTab", param, callback);
    }

    private void navigateTo(JSONObject param, ICallback callback) {
        navigate("navigateTo", param, callback);
    }

    /**
     * The handler reads appId, path, extraData and envVersion from "arg".
     */
    private void navigateToMiniProgram(JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }

        try {
            getAppletNavigateModuleHandler().navigateToMiniProgram(arg, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void navigateBack(JSONObject param, ICallback callback) {
        navigate("navigateBack", param, callback);
    }

    private void navigateBackMiniProgram(JSONObject param, ICallback callback) {
        // Unlike the page-level navigateBack, this requires an "arg" object and fails without one.
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }

        try {
            getAppletNavigateModuleHandler().navigateBackMiniProgram(arg, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void close(ICallback callback) {
        // Moves the whole task holding the activity to the background rather than finishing it,
        // then reports success with no data.
        activity.moveTaskToBack(true);
        callback.onSuccess(null);
    }

    private void navigate(String event, JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }
        // navigateBack skips the url rewrite and forwards arg unchanged, so it needs no "url"
        // field.
        if (!"navigateBack".equals(event)) {
            final String url = arg.optString("url");
            Log.d("InnerApi", "onPageEvent url : " + url);
            if (url == null || StringsKt.isBlank(url)) {
                callback.onFail();
                return;
            }

            // Worked example: "/pages/index?x=1" loses one leading slash to become
            // "pages/index?x=1". That parses as a relative URI whose encoded path is
            // "pages/index", leaving rest "?x=1". The path becomes "pages/index.html" and the
            // final url "pages/index.html?x=1".
            String decorateUrl = StringsKt.removePrefix(url, "/");
            Uri uri = Uri.parse(decorateUrl);
            String path = uri.getEncodedPath();
            Log.d("InnerApi", "onPageEvent path : " + path);
            if (path == null || StringsKt.isBlank(path)) {
                callback.onFail();
                return;
            }
            String rest = StringsKt.removePrefix(decorateUrl, path);
            Log.d("InnerApi", "onPageEvent rest : " + rest);
            // path需要以.html结尾
            path = StringsKt.endsWith(path, ".html", false) ? path : (path + ".html");
            final String realUrl = path + rest;
            // If the put fails, the original url stays in arg and the page event is still sent.
            try {
                arg.put("url", realUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The activity receives arg as JSON text and reports the outcome through the same
        // callback.
        this.activity.onPageEvent(callback, event, arg.toString());
    }

    private void chooseImage(JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }
        // count falls back to 0 when absent. Missing sizeType or sourceType arrays come back null,
        // and putting null leaves those keys out of the handler's request.
        final int count = arg.optInt("count");
        final JSONArray sizeTypes = arg.optJSONArray("sizeType");
        final JSONArray sourceType = arg.optJSONArray("sourceType");

        try {
            JSONObject handlerParam = new JSONObject();
            handlerParam.put("count", count);
            handlerParam.put("sizeType", sizeTypes);
            handlerParam.put("sourceType", sourceType);
            getImageModuleHandler().chooseImage(handlerParam, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void downloadFile(JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }
        // optString turns a missing field into an empty string and an object value into its JSON
        // text, so url and header always reach the handler as strings.
        final String url = arg.optString("url");
        final String header = arg.optString("header");

        try {
            JSONObject handlerParam = new JSONObject();
            handlerParam.put("url", url);
            handlerParam.put("header", header);
            downloadHandler.downloadFile(handlerParam, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void getLocalImgData(JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }
        // A missing path is forwarded as an empty string rather than failing here.
        final String path = arg.optString("path");

        try {
            JSONObject handlerParam = new JSONObject();
            handlerParam.put("path", path);
            getImageModuleHandler().getLocalImageData(handlerParam, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void openDocument(JSONObject param, ICallback callback) {
        JSONObject arg = param.optJSONObject("arg");
        if (arg == null) {
            callback.onFail();
            return;
        }
        // Neither field is checked here; missing ones are forwarded as empty strings.
        final String filePath = arg.optString("filePath");
        final String fileType = arg.optString("fileType");

        try {
            JSONObject handlerParam = new JSONObject();
            handlerParam.put("filePath", filePath);
            handlerParam.put("fileType", fileType);
            documentHandler.openDocument(handlerParam, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void getEnv(ICallback callback) {
        try {

            // Reports {"miniprogram": true} on every call; put declares JSONException, so the
            // catch turns that case into onFail.
            callback.onSuccess(new JSONObject().put("miniprogram", true));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private void postMessage(JSONObject param, ICallback callback) {
        // pageId stays 0 unless the callback is a BridgeCallback whose bridge is a
        // FinHTMLWebLayout; in that case the layout's current web view id is used.
        int pageId = 0;
        IBridge bridge = null;
        WebApiInvoker.BridgeCallback bridgeCallback = (callback instanceof WebApiInvoker.BridgeCallback) ? (WebApiInvoker.BridgeCallback) callback : null;
        if (bridgeCallback != null) bridge = bridgeCallback.getBridge();
        FinHTMLWebLayout finHTMLWebLayout = (bridge instanceof FinHTMLWebLayout) ? (FinHTMLWebLayout) bridge : null;
        if (finHTMLWebLayout != null) pageId = finHTMLWebLayout.getCurrentPageWebViewId();

        // An object arg arrives as its JSON text and is forwarded as is. Any other text, including
        // an array such as [1] or plain hello, fails to parse as an object and is quoted into a
        // JSON string literal, e.g. "hello". A missing arg becomes "".
        String msg = param.optString("arg");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            msg = JSONObject.quote(msg);
        }
        // Success is reported as soon as the notify call returns.
        this.activity.notifyServiceSubscribeHandler("onBindMessage", msg, pageId);
        callback.onSuccess(null);

    }

}
