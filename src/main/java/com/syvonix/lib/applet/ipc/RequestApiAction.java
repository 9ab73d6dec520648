/*
 * Deferred API call holding the target process, the API name, a parameter string, an int id and a
 * callback stub; run on a FinAppCallback, it forwards all five to invokeCallback.
 * FinAppAIDLService.requestApi builds it for callbacks matched to that process.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RequestApiAction extends Lambda implements Function1 {
	public final FinAppProcess process;
	public final String apiName;
	public final String params;
	public final int id;
	public final ApiCallback.ApiCallbackStub callback;

	public final void perform(@NotNull FinAppCallback $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

		$receiver.invokeCallback(this.process, this.apiName, this.params, this.id, this.callback);
	}

	public Object invoke(Object receiver) {
		this.perform((FinAppCallback)receiver);
		return Unit.INSTANCE;
	}

	public RequestApiAction(FinAppProcess process, String apiName, String params, int id,
					 ApiCallback.ApiCallbackStub callback) {
		super(1);
		this.process = process;
		this.apiName = apiName;
		this.params = params;
		this.id = id;
		this.callback = callback;
	}
}
