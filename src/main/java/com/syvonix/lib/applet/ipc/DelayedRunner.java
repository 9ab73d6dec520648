/*
 * Timer consumer that reruns a BroadcastInvoker when the delay fires; it ignores the tick value,
 * and a second failure is only printed.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

public final class DelayedRunner<T> implements Consumer<Long> {
	public final BroadcastInvoker invoker;

	@Override
	public final void accept(Long it) {
		try {
			invoker.invokeBroadcast();
			FinAppTrace.d("Delay runRemoteCallbacks");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public DelayedRunner(BroadcastInvoker invoker) {
		this.invoker = invoker;
	}
}
