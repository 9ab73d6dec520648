/*
 * Implements IAppletHandler with no behaviour: queries return null instead of empty collections,
 * and menu-click and close-button notifications are ignored.
 */
package com.syvonix.lib.applet.api.impl;

import android.graphics.Bitmap;

import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import java.util.List;
import java.util.Map;

public final class NoopAppletHandler implements IAppletHandler {

    @Override
    public List<MoreMenuItem> getRegisteredMoreMenuItems(String appId) {
        // Callers get null, not an empty list, so they must check for it.
        return null;
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(String appId, int iconType) {
    }


    @Override
    public void shareAppMessage(String appInfo, Bitmap bitmap, IAppletHandler.IAppletCallback callback) {
        // Cancels at once so a caller waiting on the callback still gets an outcome.
        callback.onCancel();
    }

    @Override
    public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId) {
        return null;
    }

    @Override
    public Map<String, String> getUserInfo() {
        return null;
    }

    @Override
    public void onNavigationBarCloseButtonClicked(String appId) {
    }
}
