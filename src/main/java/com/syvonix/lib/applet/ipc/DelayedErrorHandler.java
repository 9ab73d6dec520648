/*
 * Error consumer for the delayed retry timer; it logs the failure's localized message through
 * FinAppTrace, and one shared instance serves the retries.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedErrorHandler<T> implements Consumer<Throwable> {
	public static final DelayedErrorHandler instance = new DelayedErrorHandler();

	@Override
	public final void accept(Throwable it) {
		Intrinsics.checkExpressionValueIsNotNull(it, "it");
		FinAppTrace.e("Delay runRemoteCallbacks : " + it.getLocalizedMessage());
	}
}
