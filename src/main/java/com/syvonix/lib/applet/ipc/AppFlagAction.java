/*
 * Deferred call holding a process, an app info string and an active flag; run on a FinAppCallback,
 * it forwards them to setStatus, and invoke adapts it to Function1 and returns Unit. setAppFlag
 * sends it only to callbacks matched to that process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppFlagAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String appInfo;
	public final boolean isActive;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		$receiver.setStatus(this.process, this.appInfo, this.isActive);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public AppFlagAction(FinAppProcess process, String appInfo, boolean isActive) {
		super(1);
		this.process = process;
		this.appInfo = appInfo;
		this.isActive = isActive;
	}
}
