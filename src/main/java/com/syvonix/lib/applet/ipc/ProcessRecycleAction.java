/*
 * Deferred call holding a process; run on a FinAppCallback, it calls onProcessRelease with it.
 * notifyProcessRecycled sends it only to callbacks matched to that process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProcessRecycleAction extends Lambda implements Function1 {
	public final FinAppProcess process;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.onProcessRelease(this.process);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public ProcessRecycleAction(FinAppProcess process) {
		super(1);
		this.process = process;
	}
}
