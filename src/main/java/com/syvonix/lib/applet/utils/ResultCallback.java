/*
 * Single-method callback reporting success or failure with a message.
 */
package com.syvonix.lib.applet.utils;

public interface ResultCallback {
    void onResult(boolean success, String msg);
}
