/*
 * Deferred call holding a process and an app info string; run on a FinAppCallback, it calls
 * dispatchEvent with them. FinAppAIDLService sends it to every registered callback, not only to
 * that process's callbacks.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppInfoAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String appInfo;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.dispatchEvent(this.process, this.appInfo);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public AppInfoAction(FinAppProcess process, String appInfo) {
		super(1);
		this.process = process;
		this.appInfo = appInfo;
	}
}
