/*
 * Listener for service loading, readiness, launch and update steps, for page events, and for
 * subscribe notices sent to the service by callback id or to web or page views by id arrays.
 */
package com.syvonix.lib.applet.interfaces;

public interface OnEventListener {
	void onServiceLoading();
	void onServiceReady();
	void onLaunchCalled();
	void onApplyUpdate();

	boolean onPageEvent(String type, String params);

	void notifyServiceSubscribeHandler(String event, String params, int callbackId);
	void notifyWebSubscribeHandler(String event, String params, int[] viewIds);
	void notifyPageSubscribeHandler(String event, String params, int[] viewIds);

}
