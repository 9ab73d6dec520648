/*
 * Implements IAppletLifecycleCallback with empty bodies, so pause, resume, start and stop
 * notifications for any app id are accepted and ignored.
 */
package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;

public final class NoopAppletLifecycleCallback implements IAppletLifecycleCallback {

    @Override
    public void onPause(String appId) {
    }

    @Override
    public void onResume(String appId) {
    }

    @Override
    public void onStart(String appId) {
    }

    @Override
    public void onStop(String appId) {
    }
}
