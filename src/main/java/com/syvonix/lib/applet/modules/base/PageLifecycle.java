package com.syvonix.lib.applet.modules.base;

import android.app.Activity;
import android.content.Context;

/**
 * What happens to a page when the user swipes it away: its activity goes back, as with the back
 * key (the applet home activity pops the page).
 */
public class PageLifecycle {

    private final BaseView page;

    public PageLifecycle(BaseView page) {
        this.page = page;
    }

    public void onSwipeBack() {
        Context context = page.getContext();
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
