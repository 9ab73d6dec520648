/*
 * Lifecycle of a native view: onCreateView builds it and receives an EventChannel for sending
 * typed events, onUpdateView applies new parameters, and onDestroyView releases it by id.
 */
package com.syvonix.lib.applet.interfaces;

import android.content.Context;
import android.view.View;

import com.syvonix.lib.applet.model.ShowNativeViewParams;

import java.util.Map;

public interface INativeView {
	interface EventChannel {
		void send(String type, Map<String, ?> data);
	}

	View onCreateView(Context context, ShowNativeViewParams data, EventChannel eventChannel);

	void onUpdateView(Context context, ShowNativeViewParams data, View view);

	void onDestroyView(Context context, String id, View view);
}
