package com.syvonix.lib.applet.interfaces;

/**
 * publish and webPublish address views through viewIds; invoke names a callbackId instead.
 */
public interface IBridge {
	void publish(String event, String param, String viewIds);
	void invoke(String event, String param, String callbackId);

	void webInvoke(String type, String event, String param);
	void webPublish(String event, String param, String viewIds);

	void callback(String type, String param);
	void webCallback(String type, String param);

}
