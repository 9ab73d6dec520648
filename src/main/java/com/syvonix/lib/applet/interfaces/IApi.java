/*
 * A pluggable API declares the event names it serves in apis(), receives lifecycle calls, and
 * answers invoke and activity results through ICallback.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

public interface IApi {
	String[] apis();

	void onCreate();
	void onDestroy();

	void invoke(String event, JSONObject param, ICallback callback);

	void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback);
}
