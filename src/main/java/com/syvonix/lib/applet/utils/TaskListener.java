/*
 * Listener for a task's start, failure message, progress value, success and cancellation.
 */
package com.syvonix.lib.applet.utils;

public interface TaskListener {

    void onStart();

    void onFail(String msg);

    void onProgress(int progress);

    void onSuccess();

    void onCancel();
}
