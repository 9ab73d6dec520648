/*
 * Serves the applet call "getMenuButtonBoundingClientRect". For that event, invoke looks up the
 * menu button container on the hosting FinAppHomeActivity and returns the rectangles computed by a
 * MenuRectCalculator. The calculator is created on first use from the constructor's activity and
 * reused afterwards.
 */
package com.syvonix.lib.applet.api.menu;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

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

public final class MenuButtonApi extends BaseApi {
    /**
     * Reflective reference to the "menuHandler" property, built once in the static initializer.
     */
    public static final KProperty[] propertyDelegates;

    /**
     * The delegate's value is created by MenuHandlerFactory on the first getMenuHandler call.
     */
    public final Lazy menuHandlerLazy;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MenuButtonApi.class), "menuHandler", "getMenuHandler()Lcom/syvonix/lib/applet/api/menu/MenuHandler;");
        Reflection.property1(property);
        properties[0] = property;
        propertyDelegates = properties;
        new ConstructorMarker(null);
    }

    public MenuButtonApi(Activity activity) {
        super(activity);
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "mActivity");
        }
        this.menuHandlerLazy = LazyKt.lazy(new MenuHandlerFactory(activity));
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
        // Any other event returns without calling the callback at all.
        switch (event) {
            case "getMenuButtonBoundingClientRect":
                this.sendMenuRect(callback);
                break;
            default:
                break;
        }
    }

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final MenuRectCalculator getMenuHandler() {
        Lazy lazy = this.menuHandlerLazy;
        return (MenuRectCalculator) lazy.getValue();
    }

    private void sendMenuRect(ICallback callback) {
        // Fails unless the context is a FinAppHomeActivity that has a menu button container; only
        // then is the calculator created.
        Object context = getContext();
        if (!(context instanceof FinAppHomeActivity)) {
            context = null;
        }

        FinAppHomeActivity homeActivity = (FinAppHomeActivity) context;
        if (homeActivity == null) {
            callback.onFail();
            return;
        }

        RelativeLayout buttonContainer = homeActivity.getMenuButtonContainer();
        if (buttonContainer == null) {
            callback.onFail();
            return;
        }

        callback.onSuccess(getMenuHandler().getMenuButtonRect(buttonContainer));
    }

    @Override
    public String[] apis() {
        return new String[]{"getMenuButtonBoundingClientRect"};
    }

    /**
     * Supplies the lazy value: a new MenuRectCalculator for the stored activity.
     */
    private static final class MenuHandlerFactory extends Lambda<MenuRectCalculator> implements Function0<MenuRectCalculator> {
        private final Activity activity;

        public MenuHandlerFactory(Activity activity) {
            super(0);
            this.activity = activity;
        }

        @Override
        public final MenuRectCalculator invoke() {
            return new MenuRectCalculator(this.activity);
        }
    }
}
