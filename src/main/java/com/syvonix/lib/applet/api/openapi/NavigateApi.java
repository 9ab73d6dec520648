/*
 * Routes the applet calls "navigateToMiniProgram" and "navigateBackMiniProgram", along with
 * activity results, to a NavigateModuleHandler that is created on first use. The handler sits in a
 * Kotlin Lazy built from the activity and listener given to the constructor, so every call on one
 * NavigateApi shares a single handler instance. Other events return without calling the callback.
 */
package com.syvonix.lib.applet.api.openapi;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONObject;

public final class NavigateApi extends BaseApi {

    /**
     * Holds a Lazy whose value NavigateModuleFactory builds the first time getValue is called;
     * later calls get the same handler.
     */
    public final Lazy appletNavigateModuleHandler;

    public NavigateApi(Activity activity, ApiListener apiListener) {
        super(activity);
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
        if (apiListener == null) {
            Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        }
        // Captures the activity and listener now, but no handler exists until the first navigate
        // call or activity result.
        appletNavigateModuleHandler = LazyKt.lazy(new NavigateModuleFactory(activity, apiListener));
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

        // The hash comparison picks a candidate and equals confirms it; an event matching neither
        // name leaves the callback uncalled.
        int hashCode = event.hashCode();
        if (hashCode != -1871877439) {
            if (hashCode == 1076965653 && event.equals("navigateBackMiniProgram")) {
                getNavigateModuleHandler().navigateBackMiniProgram(param, callback);
            }
        } else if (event.equals("navigateToMiniProgram")) {
            getNavigateModuleHandler().navigateToMiniProgram(param, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

            // Forwards the request code, result code and intent unchanged, and creates the handler
            // if no navigate call has done so yet.
            getNavigateModuleHandler().handleActivityResult(requestCode, resultCode, data, callback);
    }

    private final NavigateModuleHandler getNavigateModuleHandler() {
        Lazy lazy = appletNavigateModuleHandler;
        // Kotlin's default lazy is synchronized, so concurrent first calls still produce one
        // handler.
        return ((NavigateModuleHandler) lazy.getValue());
    }

    /**
     * A zero-argument function that builds the handler from the captured activity and listener.
     */
    private static final class NavigateModuleFactory extends Lambda<NavigateModuleHandler> implements Function0<NavigateModuleHandler> {
        private final Activity activity;
        private final ApiListener apiListener;


        public NavigateModuleFactory(Activity activity, ApiListener apiListener) {
            // The 0 passed to Lambda is the function's arity.
            super(0);
            this.activity = activity;
            this.apiListener = apiListener;
        }

        @Override
        public final NavigateModuleHandler invoke() {
            return new NavigateModuleHandler(activity, apiListener);
        }
    }

    @Override
    public String[] apis() {
        return new String[]{
                "navigateToMiniProgram", "navigateBackMiniProgram"};
    }

    static {
        KProperty[] array = new KProperty[1];
        // Builds a Kotlin reflection reference to the lazy property and stores it in the static
        // properties array.
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigateApi.class), "appletNavigateModuleHandler", "getAppletNavigateModuleHandler()Lcom/syvonix/lib/applet/api/openapi/AppletNavigateModuleHandler;");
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
