/*
 * Handles pageScrollTo by animating the host activity's current page to a vertical offset. invoke
 * checks its arguments and dispatches to scrollPage. scrollPage rejects an empty param object,
 * converts scrollTop from dip to pixels with Anko's dip helper, and starts the animation with the
 * given duration.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.pagehost.PageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;

import org.json.JSONObject;

public final class PageScrollApi extends BaseApi {

    public final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    @Override
    public String[] apis() {
        return new String[]{"pageScrollTo"};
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
        if (((event.hashCode() == 2093890007) && event.equals("pageScrollTo"))) {
            this.scrollPage(param, callback);
        }
    }

    private final void scrollPage(JSONObject param, ICallback callback) {
        // Only an empty object fails; any non-empty one passes even without scrollTop, and a
        // missing key reads as 0 through optInt, which scrolls to the top.
        if (param.length() < 1) {
            callback.onFail();
        } else {
            int scrollTop = param.optInt("scrollTop");
            // The raw scrollTop is not used directly; it first passes through dip with the
            // activity.
            scrollTop = DimensionsKt.dip(this.activity, scrollTop);
            int duration = param.optInt("duration");
            // When no page is shown the scroll is skipped, yet success is still reported below.
            PageView page = this.activity.getCurrentPageView();
            if (page != null) {
                page.animateScrollY(scrollTop, duration);
            }
            callback.onSuccess(null);
        }
    }

    public PageScrollApi(FinAppHomeActivity activity) {
        super(activity);

        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
        this.activity = activity;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
