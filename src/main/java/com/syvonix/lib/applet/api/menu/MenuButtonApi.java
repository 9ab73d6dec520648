package com.syvonix.lib.applet.api.menu;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import d.b.a.a.c.f.p;

import f.c_2;
import f.e_2;
import f.k.c.f_2;
import f.k.c.i;
import f.k.c.j;
import f.k.c.t;
import f.k.c.y;

import org.json.JSONObject;

/**
 * Serves "getMenuButtonBoundingClientRect" by measuring the home activity's button container.
 */
public final class MenuButtonApi extends BaseApi {
    public static final f.n.i[] propertyDelegates;

    public final c_2 menuHandlerLazy;

    static {
        f.n.i[] properties = new f.n.i[1];
        t property = new t(y.a(MenuButtonApi.class), "menuHandler", "getMenuHandler()Lcom/syvonix/lib/applet/api/menu/MenuHandler;");
        y.a.a(property);
        properties[0] = property;
        propertyDelegates = properties;
        new ConstructorMarker(null);
    }

    public MenuButtonApi(Activity activity) {
        // Java requires super first, so BaseApi receives the activity before the null check runs.
        super(activity);
        if (activity == null) {
            i.a("mActivity");
            throw null;
        }
        // The factory builds the calculator around this activity.
        this.menuHandlerLazy = p.a(new MenuHandlerFactory(activity));
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            i.a("event");
            throw null;
        }
        if (param == null) {
            i.a("param");
            throw null;
        }
        if (callback == null) {
            i.a("callback");
            throw null;
        }
        // Unknown events are ignored, and the callback is never called for them.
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

        public ConstructorMarker(f_2 marker) {
            this();
        }
    }

    private final MenuRectCalculator getMenuHandler() {
        c_2 lazy = this.menuHandlerLazy;
        f.n.i property = propertyDelegates[0];
        return (MenuRectCalculator) ((e_2) lazy).a();
    }

    /**
     * Fails when the context is not a FinAppHomeActivity or when no container is returned.
     * Otherwise it answers with both rects.
     */
    private void sendMenuRect(ICallback callback) {
        Object context = getContext();
        if (!(context instanceof FinAppHomeActivity)) {
            context = null;
        }

        FinAppHomeActivity homeActivity = (FinAppHomeActivity) context;
        if (homeActivity == null) {
            callback.onFail();
            return;
        }

        RelativeLayout buttonContainer = homeActivity.notifyAppDestroy();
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
     * Supplies the MenuRectCalculator read through menuHandlerLazy.
     */
    private static final class MenuHandlerFactory extends j<MenuRectCalculator> implements f.k.b.a_2<MenuRectCalculator> {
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
