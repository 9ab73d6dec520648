/*
 * Completion action of runWhenServiceConnected. The interval completes either when the connection
 * flag turns true or after 20 ticks, so run checks the flag again and drops the block if the
 * service is still disconnected.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Action;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class InvokeWhenConnectedRunnable implements Action {
    private final String tag;

    private final Function0<Unit> block;

    public final void run() {
        if (FinAppAidlRouter.serviceConnected) {
            Log.d("FinAppAIDLRouter", tag + " invoked");
            block.invoke();
        }
    }

    public InvokeWhenConnectedRunnable(String tag, Function0<Unit> block) {
        this.tag = tag;
        this.block = block;
    }
}
