/*
 * Stateless action that calls onCloseAll on a FinAppCallback. Because it captures nothing,
 * notifyAllCallbacks reuses the single shared instance and sends it to every registered callback.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StopAllAction extends Lambda implements Function1 {

	public static final StopAllAction instance = new StopAllAction();

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.onCloseAll();
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public StopAllAction() {
		super(1);
	}
}
