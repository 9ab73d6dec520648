/*
 * Deferred call holding a process, a title and a message; run on a FinAppCallback, it hands them
 * to sendData. showDialog sends it only to callbacks matched to that process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String title;
	public final String message;


	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.sendData(this.process, this.title, this.message);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public DialogAction(FinAppProcess process, String title, String message) {
		super(1);
		this.process = process;
		this.title = title;
		this.message = message;
	}
}
