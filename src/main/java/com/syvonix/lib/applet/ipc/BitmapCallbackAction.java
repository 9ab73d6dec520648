/*
 * Deferred call holding a process and a bitmap callback stub; run on a FinAppCallback, it
 * registers the stub through addListener. requestBitmap sends it only to callbacks matched to that
 * process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BitmapCallbackAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final BitmapCallback.BitmapCallbackStub callback;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.addListener(this.process, this.callback);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public BitmapCallbackAction(FinAppProcess process, BitmapCallback.BitmapCallbackStub callback) {
		super(1);
		this.process = process;
		this.callback = callback;
	}
}
