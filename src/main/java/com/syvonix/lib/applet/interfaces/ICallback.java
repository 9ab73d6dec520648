/*
 * Result sink for a native API: success, cancel or fail, each with or without JSON data, plus
 * hooks for launching activities.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Intent;

import org.json.JSONObject;

public interface ICallback {
	void onSuccess(JSONObject data);
	void onCancel(JSONObject data);
	void onCancel();
	void onFail(JSONObject data);
	void onFail();
	void startActivityForResult(Intent intent, int code);
	void startActivity(Intent intent);
}
