/*
 * Callback for asynchronous work that reports a typed result, an error code and message, or
 * progress.
 */
package com.syvonix.lib.applet.interfaces;

public interface FinCallback<T> {
	void onSuccess(T result);
	void onError(int code, String error);
	void onProgress(int progress, String info);
}
