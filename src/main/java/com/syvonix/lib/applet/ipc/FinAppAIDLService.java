/*
 * Android bound service that keeps a RemoteCallbackList of FinAppCallback clients and delivers
 * notifications to them. Each public notify or request method checks its arguments, wraps them in
 * an action object and passes that to broadcastToCallbacks, which runs it through a
 * BroadcastInvoker. When a process is given, only callbacks whose getState() equals that process
 * id receive the action; notifyAppInfo and notifyAllCallbacks pass no process and reach every
 * callback. Clients join and leave through registerCallback and unregisterCallback, and a
 * broadcast that throws is retried once on a timer.
 */
package com.syvonix.lib.applet.ipc;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class FinAppAIDLService extends Service {

    /**
     * Every broadcast shares this list. RemoteCallbackList keys entries by the client's binder and
     * drops an entry when that client's process dies; BroadcastInvoker reaches the list through
     * getCallbackList.
     */
    public final RemoteCallbackList<FinAppCallback> callbackList = new RemoteCallbackList<>();

    static {
        new Companion(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("FinAppAIDLService", "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new AppletIpcService around this service and returns its binder.
        return new AppletIpcService(this).asBinder();
    }

    /**
     * Static accessor that lets BroadcastInvoker, which lives outside this class, reach the list.
     */
    public static final RemoteCallbackList getCallbackList(FinAppAIDLService service) {
        return service.callbackList;
    }

    /**
     * Mirrors a Kotlin default argument: when bit 1 of the mask is set, the process was omitted,
     * so it becomes null and the action goes to every callback; the trailing Object is not read.
     */
    public static void broadcastToCallbacks$default(FinAppAIDLService service, FinAppProcess process, Function1 action, int i, Object object) {
        if ((i & 1) != 0) {
            process = (FinAppProcess)null;
        }
        service.broadcastToCallbacks(process, action);
    }

    @SuppressLint("CheckResult")
    private final void broadcastToCallbacks(FinAppProcess process, Function1<? super FinAppCallback, Unit> action) {
        BroadcastInvoker invoker  = new BroadcastInvoker(this, process, action);
        // A failure, such as RemoteCallbackList refusing a nested beginBroadcast with
        // IllegalStateException, is printed, and the same invoker runs once more after 500 ms.
        // Callbacks served before a mid-loop failure therefore receive the action a second time.
        try {
            invoker.invokeBroadcast();
        } catch (Exception ex) {
            ex.printStackTrace();
            // retry once after a short delay
            Single.timer(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new DelayedRunner(invoker), DelayedErrorHandler.instance);
        }
    }

    public final void notifyProcessStarted(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        this.broadcastToCallbacks(finAppProcess, new ProcessStartAction(finAppProcess));
    }

    public final void notifyProcessRecycled(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");

        this.broadcastToCallbacks(finAppProcess, new ProcessRecycleAction(finAppProcess));
    }

    public final void notifyProcessStopped(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");

        this.broadcastToCallbacks(finAppProcess, new ProcessStopAction(finAppProcess));
    }

    public final void requestBitmap(@NotNull FinAppProcess finAppProcess,
        @NotNull BitmapCallback.BitmapCallbackStub bitmapCallback) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");

        Intrinsics.checkParameterIsNotNull(bitmapCallback, "bitmapCallback");

        this.broadcastToCallbacks(finAppProcess, new BitmapCallbackAction(finAppProcess, bitmapCallback));
    }

    public final void sendAppInfo(@NotNull FinAppProcess finAppProcess, String appInfo) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        this.broadcastToCallbacks(finAppProcess, new AppInfoNotifyAction(finAppProcess, appInfo));
    }

    public final void notifyAppInfo(@NotNull FinAppProcess finAppProcess, @NotNull String appInfo) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        // Unlike sendAppInfo, this passes no target process (mask 1), so every registered callback
        // receives AppInfoAction, even though the action still carries finAppProcess.
        this.broadcastToCallbacks$default(this, (FinAppProcess)null, new AppInfoAction(finAppProcess, appInfo), 1, (Object)null);
    }

    /**
     * requestApi and invokeApi take the same arguments but build different actions:
     * RequestApiAction ends in invokeCallback, and InvokeApiAction ends in requestDataAsync.
     */
    public final void requestApi(@NotNull FinAppProcess finAppProcess, String apiName, String params, int viewId,
        @NotNull ApiCallback.ApiCallbackStub apiCallback) {
        // apiName and params are not checked for null and pass through as given.
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(apiCallback, "apiCallback");
        this.broadcastToCallbacks(finAppProcess, new RequestApiAction(finAppProcess, apiName, params, viewId, apiCallback));
    }

    public final void showDialog(@NotNull FinAppProcess finAppProcess, @NotNull String title, @NotNull String message) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");

        Intrinsics.checkParameterIsNotNull(title, "title");

        Intrinsics.checkParameterIsNotNull(message, "message");

        this.broadcastToCallbacks(finAppProcess, new DialogAction(finAppProcess, title, message));
    }

    public final void setAppFlag(@NotNull FinAppProcess finAppProcess, @NotNull String appInfo, boolean isActive) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");

        this.broadcastToCallbacks(finAppProcess, new AppFlagAction(finAppProcess, appInfo, isActive));
    }

    public final void invokeApi(@NotNull FinAppProcess finAppProcess, String apiName, String params, int number,
        @NotNull ApiCallback.ApiCallbackStub apiCallback) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(apiCallback, "apiCallback");

        this.broadcastToCallbacks(finAppProcess, new InvokeApiAction(finAppProcess, apiName, params, number, apiCallback));
    }

    public final void unregisterCallback(@NotNull FinAppCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        // Unregistering a callback that was never registered leaves the list unchanged;
        // RemoteCallbackList.unregister then returns false, and that result is discarded here.
        callbackList.unregister(callback);
    }

    public final void notifyAllCallbacks() {
        // Uses the shared StopAllAction with no process, so every registered callback gets
        // onCloseAll.
        this.broadcastToCallbacks$default(this, (FinAppProcess)null, StopAllAction.instance, 1, (Object)null);
    }

    public final void notifyAppState(@NotNull FinAppProcess finAppProcess, @NotNull String finAppInfo, boolean hasNewVersion) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");

        this.broadcastToCallbacks(finAppProcess, new AppStateAction(finAppProcess, finAppInfo, hasNewVersion));
    }

    public final void registerCallback(@NotNull FinAppCallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");

        // A client receives only notifications sent after it registers, and a broadcast already
        // under way uses the list as it stood at beginBroadcast.
        callbackList.register(callback);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
