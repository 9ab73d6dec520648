/*
 * Function1 wrapper built by FinAppAIDLService.notifyAppState, which broadcasts it only to
 * callbacks matched to the given process; invoke casts its argument to FinAppCallback and returns
 * Unit.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Action used by notifyAppState; it passes process, finAppInfo and hasNewVersion to the
 * receiver's setStatusAsync.
 */
public final class AppStateAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String finAppInfo;
	public final boolean hasNewVersion;

	/**
	 * A null receiver fails checkParameterIsNotNull here before any call reaches setStatusAsync.
	 */
	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.setStatusAsync(this.process, this.finAppInfo, this.hasNewVersion);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public AppStateAction(FinAppProcess process, String finAppInfo, boolean hasNewVersion) {
		super(1);
		this.process = process;
		this.finAppInfo = finAppInfo;
		this.hasNewVersion = hasNewVersion;
	}
}
