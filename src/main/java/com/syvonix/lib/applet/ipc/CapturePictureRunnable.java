/*
 * Deferred capturePicture call queued by runWhenServiceConnected: invoke forwards the process and
 * the bitmap callback to the bound service's requestBitmap and returns Unit.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CapturePictureRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final BitmapCallback.BitmapCallbackStub callback;

    private final void doInvoke() {
        // The volatile field is read once into a local so the null check and the call use the same
        // reference; while it is null the request is skipped silently.
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.requestBitmap(process, callback);
        }
    }

    public CapturePictureRunnable(FinAppProcess finAppProcess, BitmapCallback.BitmapCallbackStub bitmapCallbackStub) {
        super(0);
        this.process = finAppProcess;
        this.callback = bitmapCallbackStub;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
