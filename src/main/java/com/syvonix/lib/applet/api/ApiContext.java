package com.syvonix.lib.applet.api;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.debug.EnableDebugApi;
import com.syvonix.lib.applet.api.device.MakePhoneCallApi;
import com.syvonix.lib.applet.api.device.NetworkTypeApi;
import com.syvonix.lib.applet.api.device.ScreenApi;
import com.syvonix.lib.applet.api.device.SystemInfoApi;
import com.syvonix.lib.applet.api.device.VibrateApi;
import com.syvonix.lib.applet.api.download.DownloadApi;
import com.syvonix.lib.applet.api.download.RequestApi;
import com.syvonix.lib.applet.api.download.UploadFileApi;
import com.syvonix.lib.applet.api.file.FileApi;
import com.syvonix.lib.applet.api.finstore.GetFinstoreConfigApi;
import com.syvonix.lib.applet.api.finstore.ShareApi;
import com.syvonix.lib.applet.api.finstore.WxDataApi;
import com.syvonix.lib.applet.api.image.ImageApi;
import com.syvonix.lib.applet.api.image.ImageInfoApi;
import com.syvonix.lib.applet.api.image.VideoModule;
import com.syvonix.lib.applet.api.image.VoiceApi;
import com.syvonix.lib.applet.api.location.LocationApi;
import com.syvonix.lib.applet.api.menu.MenuButtonApi;
import com.syvonix.lib.applet.api.navigation.HtmlParamsApi;
import com.syvonix.lib.applet.api.navigation.MiniProgramApi;
import com.syvonix.lib.applet.api.openapi.AuthorizeApi;
import com.syvonix.lib.applet.api.openapi.NavigateApi;
import com.syvonix.lib.applet.api.openapi.ReportApmApi;
import com.syvonix.lib.applet.api.supervise.SuperviseInfoApi;
import com.syvonix.lib.applet.api.ui.HideKeyboardApi;
import com.syvonix.lib.applet.api.ui.ModalApi;
import com.syvonix.lib.applet.api.ui.PageScrollApi;
import com.syvonix.lib.applet.api.ui.TabBarApi;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * The JS-bridge API registry of one page host: one instance of each built-in API, found under each
 * name its apis() gives. A name none of them answers goes to the APIs the host app registered: for
 * web pages those of FinAppClient's IExtensionWebApiManager, else those of its
 * IExtensionApiManager. Those registries live in the host app's process and no AIDL call reaches
 * them, so an applet running in a :FinAppN process finds none there and the event fails.
 */
public class ApiContext implements ApiListener {
    private static final String TAG = "ApiContext";

    private final Activity activity;
    private final List<IApi> apiList;
    private final Map<String, IApi> apis = new HashMap<>();

    /**
     * The API that takes activity results and was invoked last, with that event's callback: the
     * APIs start activities themselves with request codes that overlap, so the next result is
     * taken to be this API's.
     */
    private IApi resultApi;
    private ICallback resultCallback;

    public ApiContext(Activity activity) {
        this.activity = activity;
        apiList = new ArrayList<>(Arrays.<IApi>asList(
                new EnableDebugApi(activity),
                new MakePhoneCallApi(activity),
                new NetworkTypeApi(activity),
                new SystemInfoApi(activity),
                new RequestApi(activity),
                new LocationApi(activity),
                new SuperviseInfoApi(activity),
                new ModalApi(activity),
                new ScreenApi(activity),
                new VibrateApi(activity),
                new VoiceApi(activity, this),
                new MenuButtonApi(activity),
                new AuthorizeApi(activity),
                new ReportApmApi(activity),
                new GetFinstoreConfigApi(activity),
                new DownloadApi(activity, this),
                new UploadFileApi(activity, this),
                new FileApi(activity, this),
                new com.syvonix.lib.applet.api.finstore.ImageApi(activity, this),
                new ShareApi(activity, this),
                new WxDataApi(activity, this),
                new ImageInfoApi(activity, this),
                new ImageApi(activity, this),
                new VideoModule(activity, this),
                new NavigateApi(activity, this)));
        if (activity instanceof FinAppHomeActivity) {
            FinAppHomeActivity homeActivity = (FinAppHomeActivity) activity;
            apiList.addAll(Arrays.<IApi>asList(
                    new HideKeyboardApi(homeActivity),
                    new PageScrollApi(homeActivity),
                    new TabBarApi(homeActivity),
                    new HtmlParamsApi(homeActivity),
                    new MiniProgramApi(homeActivity, this)));
        }
        for (IApi api : apiList) {
            for (String name : api.apis()) {
                apis.put(name, api);
            }
            api.onCreate();
        }
    }

    /**
     * Runs the event on the API that answers its name; the answer goes back to bridge. Events from
     * web pages (an HTML layer, or any page outside an applet's home activity) are answered through
     * webCallback, others through callback. An unknown name fails.
     */
    public void invoke(Event event, IBridge bridge) {
        String name = event.getName();
        boolean web = !(activity instanceof FinAppHomeActivity) || bridge instanceof FinHTMLWebLayout;
        ICallback callback = new WebApiInvoker.BridgeCallback(activity, name, event.getCallbackId(), bridge, web);
        IApi api = apis.get(name);
        if (api == null) {
            api = (web ? FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis()
                    : FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis()).get(name);
        }
        if (api == null) {
            FinAppTrace.e(TAG, "No api for event " + name);
            callback.onFail();
            return;
        }
        if (takesActivityResults(api)) {
            resultApi = api;
            resultCallback = callback;
        }
        api.invoke(name, event.getParam(), callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultApi != null) {
            IApi api = resultApi;
            resultApi = null;
            api.onActivityResult(requestCode, resultCode, data, resultCallback);
        }
    }

    public void onDestroy() {
        for (IApi api : apiList) {
            api.onDestroy();
        }
    }

    /**
     * The home activity's config; null outside an applet's home activity.
     */
    @Override
    public AppConfig getAppConfig() {
        return activity instanceof FinAppHomeActivity ? ((FinAppHomeActivity) activity).getAppletConfig() : null;
    }

    /**
     * Through the home activity's connection; dropped outside an applet's home activity, which
     * has none.
     */
    @Override
    public void invokeAidlServerApi(String apiName, Function1<? super FinAppAidlServer, ?> api) {
        if (activity instanceof FinAppHomeActivity) {
            ((FinAppHomeActivity) activity).invokeAidlServerApi(apiName, api);
        }
    }

    /**
     * Built-in APIs take results when their class overrides BaseApi's onActivityResult; the host
     * app's APIs always may.
     */
    private static boolean takesActivityResults(IApi api) {
        try {
            return api.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class,
                    ICallback.class).getDeclaringClass() != BaseApi.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
