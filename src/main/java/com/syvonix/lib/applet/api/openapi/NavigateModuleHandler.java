/*
 * Carries out mini-program navigation for NavigateApi by sending requests through the ApiListener
 * to a remote FinAppAidlServer. Opening another applet turns appId, path, query and extraData into
 * a FinAppInfo.StartParams, serializes it with a lazily made Gson and sends it with onAppEvent.
 * Going back sends extraData with addBookmark to the app recorded as the opener, clears that
 * record and moves the task to the background. Each remote step is a Function1 that the listener
 * runs with the server and that answers the ICallback itself, so the caller hears nothing unless
 * the listener runs it.
 */
package com.syvonix.lib.applet.api.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.statusbar.JsonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class NavigateModuleHandler {

    /**
     * A Lazy that creates one Gson for this handler on first use, through GsonFactory.
     */
    public final Lazy gson;
    public final Activity activity;
    public final ApiListener apiListener;


    /**
     * RESULT_OK returns without calling the callback; RESULT_CANCELED and every other result code
     * report onCancel.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

            if (resultCode == Activity.RESULT_OK) {
                return;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onCancel();
            }
    }

    public final void navigateToMiniProgram(final JSONObject param, final ICallback callback) {
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

            Object[] formatArgs = new Object[]{"navigateToMiniProgram", param};
            // Builds a log line such as "invoke event:navigateToMiniProgram, param:{...}";
            // Arrays.copyOf only copies the argument array.
            String message = String.format("invoke event:%s, param:%s", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
            FinAppTrace.d("AppletNavigateModuleHandler", message);

        // When JsonUtils.isEmpty judges param empty, the call fails before any field is read.
        if (JsonUtils.isEmpty(param)) {
            callback.onFail();
        } else {
            final String appId = param.optString("appId");
            // optString returns "" for a missing appId, so a missing id and an empty id both fail.
            if (appId.length() == 0) {
                callback.onFail();
            } else {
                String pathWithQuery = param.optString("path");
                Intrinsics.checkExpressionValueIsNotNull(pathWithQuery, "pathWithQuery");
                final Map params = new HashMap();
                // Splits at the first "?": "pages/a?x=1&y=2" gives path "pages/a" and query
                // "x=1&y=2". With no "?", the path is the whole string and the query is "".
                params.put("path", StringsKt.substringBefore(pathWithQuery, "?", pathWithQuery));
                String queryString = StringsKt.substringAfter(pathWithQuery, "?", "");
                // An empty query adds no "query" key, so the query passed to StartParams below is
                // null.
                if (queryString.length() > 0) {
                    params.put("query", queryString);
                }

                JsonObject info = new JsonObject();
                info.add("appId", (JsonElement)(new JsonPrimitive(appId)));
                Object extraData = param.opt("extraData");
                if (extraData != null) {
                    // opt returns null when extraData is absent, so the key is then left out;
                    // otherwise its text is re-parsed so it nests in info as a JSON element rather
                    // than as a quoted string.
                    info.add("extraData", getGson().fromJson(extraData.toString(), JsonElement.class));
                }

                String envVersion = param.optString("envVersion");
                Intrinsics.checkExpressionValueIsNotNull(envVersion, "envVersion");
                envVersion.length();


                String path = (String)params.get("path");
                String query = (String)params.get("query");
                final FinAppInfo.StartParams startParams = new FinAppInfo.StartParams(path, query, (String) null, info);

                // A local class that captures param, appId, startParams and callback so it can run
                // later with the server.
                final class NavigateToAppAction extends Lambda implements Function1 {
                    NavigateToAppAction() {
                        super(1);
                    }

                    public final void navigate(FinAppAidlServer server) {
                        if (server == null) {
                            Intrinsics.checkParameterIsNotNull(server, "$receiver");
                        }

                        try {
                            // The sequence defaults to -1 when param has no "sequence".
                            int sequence = param.optInt("sequence", -1);
                            // Sends the target appId, the sequence, the StartParams JSON and, as
                            // the last argument, the app id of this process's FinAppProcess.
                            server.onAppEvent(appId, sequence, getGsonFrom(NavigateModuleHandler.this).toJson(startParams), AppDataSource.INSTANCE.getFinAppProcess().getAppId());
                            // Success is reported as soon as the remote call returns, not when the
                            // target applet opens.
                            callback.onSuccess(null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                    }

                    @Override
                    public Object invoke(Object receiver) {
                        navigate((FinAppAidlServer) receiver);
                        return null;
                    }
                }

                NavigateToAppAction navigateToAppAction = new NavigateToAppAction();
                // The callback is answered only if the listener runs this action with a server.
                apiListener.invokeAidlServerApi("navigateToApp", navigateToAppAction);
            }
        }
    }

    public final void navigateBackMiniProgram(JSONObject param, ICallback callback) {
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

            Object[] formatArgs = new Object[]{"navigateBackMiniProgram", param};
            String message = String.format("invoke event:%s, param:%s", Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
        FinAppTrace.d("AppletNavigateModuleHandler", message);

        if (JsonUtils.isEmpty(param)) {
            callback.onFail();
        } else {
            // Going back needs the opener's app id; a null or whitespace-only value is logged and
            // fails.
            final String fromAppId = AppDataSource.INSTANCE.getFinAppInfo().getFromAppId();
            if (fromAppId == null || StringsKt.isBlank(fromAppId)) {
                FinAppTrace.d("AppletNavigateModuleHandler", "navigateBackMiniProgram fromAppId is " + fromAppId);
                callback.onFail();
            } else {
                final Object extraData = param.opt("extraData");

                final class NavigateBackAppAction extends Lambda implements Function1 {
                    NavigateBackAppAction() {
                        super(1);
                    }

                    public final void navigate(FinAppAidlServer server) {
                        if (server == null) {
                            Intrinsics.checkParameterIsNotNull(server, "$receiver");
                        }
                        try {
                            String processId = AppDataSource.INSTANCE.getFinAppProcess().getAppId();
                            String extraDataJson;
                            // A missing extraData is sent as "{}"; otherwise its toString form is
                            // sent, such as a JSONObject's JSON text.
                            if (extraData == null || (extraDataJson = extraData.toString()) == null) {
                                extraDataJson = "{}";
                            }

                            server.addBookmark(processId, extraDataJson, fromAppId);
                            // The opener id is cleared only after addBookmark returns, so a
                            // RemoteException leaves it set.
                            AppDataSource.INSTANCE.getFinAppInfo().setFromAppId((String)null);
                            // The callback hears success before the task moves back, and
                            // moveTaskToBack(true) moves the whole task behind others whether or
                            // not this activity is its root.
                            callback.onSuccess(null);
                            getActivity(NavigateModuleHandler.this).moveTaskToBack(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                    }

                    @Override
                    public Object invoke(Object receiver) {
                        navigate((FinAppAidlServer) receiver);
                        return null;
                    }
                }

                NavigateBackAppAction navigateBackAppAction = new NavigateBackAppAction();
                apiListener.invokeAidlServerApi("navigateBackApp", navigateBackAppAction);
            }
        }
    }


    /**
     * Static accessor that gives the local action classes the handler's activity.
     */
    public static final Activity getActivity(NavigateModuleHandler handler) {
        return handler.activity;
    }

    public NavigateModuleHandler(Activity activity, ApiListener apiListener) {
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
        if (apiListener == null) {
            Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        }

            this.activity = activity;
            this.apiListener = apiListener;
            // GsonFactory.INSTANCE is shared, but each handler's Lazy still builds its own Gson.
            gson = LazyKt.lazy((Function0)GsonFactory.INSTANCE);

    }

    private final Gson getGson() {
        Lazy lazy = gson;
        return (Gson)lazy.getValue();
    }

    /**
     * Static accessor that lets the local action classes reach the lazily built Gson.
     */
    public static final Gson getGsonFrom(NavigateModuleHandler handler) {
        return handler.getGson();
    }

    private static final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
        /**
         * A stateless singleton, so one factory serves every handler.
         */
        public static final NavigateModuleHandler.GsonFactory INSTANCE=new NavigateModuleHandler.GsonFactory();

        GsonFactory() {
            super(0);
        }

        @Override
        public final Gson invoke() {
            return new Gson();
        }
    }

    static {
        KProperty[] array = new KProperty[1];
        // Builds a Kotlin reflection reference for the Gson property and stores it in the static
        // properties array.
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigateModuleHandler.class), "gSon", "getGSon()Lcom/google/gson/Gson;");
        Reflection.property1(reference);
        array[0] = reference;
        properties = array;
        new Companion(null);
    }

    public static final KProperty[] properties;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
