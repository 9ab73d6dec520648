/*
 * Bridge contract: events go out by publish to view ids or by invoke with a callback id, in native
 * and web forms, and results return by callback id.
 */
package com.syvonix.lib.applet.interfaces;

public interface IBridge {
	void publish(String event, String param, String viewIds);
	void invoke(String event, String param, String callbackId);

	void webInvoke(String event, String params, String callbackId);
	void webPublish(String event, String param, String viewIds);

	void callback(String callbackId, String result);
	void webCallback(String callbackId, String result);

}
