/*
 * Per-tick handler of runWhenServiceConnected's polling: it logs the operation tag and the current
 * connection flag on every 100 ms tick.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class ServiceConnectedLogger implements Consumer<Long> {
    private final String tag;

    public ServiceConnectedLogger(String tag) {
        this.tag = tag;
    }

    public final void accept(Long index) {
        Log.d("FinAppAIDLRouter", tag + " isServiceConnected : " + FinAppAidlRouter.serviceConnected);
    }
}
