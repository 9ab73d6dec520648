package com.syvonix.lib.applet.ipc;

import android.os.IInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Function0 holding one broadcast, so DelayedRunner can repeat exactly the same pass after a
 * failure.
 */
public final class BroadcastInvoker extends Lambda implements Function0 {
	public final FinAppAIDLService service;
	public final FinAppProcess process;
	public final Function1<? super FinAppCallback, Unit> action;

	public Object invoke() {
		invokeBroadcast();
		return Unit.INSTANCE;
	}

	// Without a target process every callback runs the action; otherwise only the callback of that process.
	public final void invokeBroadcast() {
		// beginBroadcast and finishBroadcast must pair; a second beginBroadcast before
		// finishBroadcast throws IllegalStateException. N counts the snapshot taken here.
		final int N = FinAppAIDLService.getCallbackList(service).beginBroadcast();
		try {
        for (int i = 0; i < N; i++) {
            if (process == null) {
                IInterface callback = FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                Intrinsics.checkExpressionValueIsNotNull(callback, "callbackList.getBroadcastItem(i)");
                action.invoke((FinAppCallback) callback);
            } else {
                FinAppCallback callback = (FinAppCallback) FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                Intrinsics.checkExpressionValueIsNotNull(callback, "callback");
                // Matching compares the callback's getState() with the process id. Every callback of
                // that process runs the action; each one acts only if it is the activity named.
                if (callback.getState() == process.getProcessId()) {
                    IInterface iInterface = FinAppAIDLService.getCallbackList(service).getBroadcastItem(i);
                    Intrinsics.checkExpressionValueIsNotNull(iInterface, "callbackList.getBroadcastItem(i)");
                    action.invoke((FinAppCallback) iInterface);
                }
            }
        }
		} finally {
        FinAppAIDLService.getCallbackList(service).finishBroadcast();
		}
	}


	public BroadcastInvoker(FinAppAIDLService service, FinAppProcess process, Function1<? super FinAppCallback, Unit> action) {
		super(0);
		this.service = service;
		this.process = process;
		this.action = action;
	}
}
