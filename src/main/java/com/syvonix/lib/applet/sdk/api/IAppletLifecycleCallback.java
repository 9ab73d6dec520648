/*
 * Listener for applet lifecycle events, each carrying the id of the applet that started, stopped,
 * resumed or paused.
 */
package com.syvonix.lib.applet.sdk.api;

/**
 * 小程序生命周期监听
 */
public interface IAppletLifecycleCallback {

    void onStart(String appId);

    void onStop(String appId);

    void onResume(String appId);

    void onPause(String appId);
}
