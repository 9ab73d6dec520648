/*
 * Deferred call holding a process and an app info string; run on a FinAppCallback, it calls
 * sendEvent with them. FinAppAIDLService.sendAppInfo sends it only to callbacks matched to that
 * process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppInfoNotifyAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String appInfo;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		$receiver.sendEvent(this.process, this.appInfo);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public AppInfoNotifyAction(FinAppProcess process, String appInfo) {
		super(1);
		this.process = process;
		this.appInfo = appInfo;
	}
}
