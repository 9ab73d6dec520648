/*
 * Answers the getSuperviseInfo event by fetching supervise info through a SuperviseManager and
 * returning it to the caller as JSON. invoke checks its arguments, then requestSuperviseInfo
 * subscribes to the manager's stream on the io scheduler and delivers the outcome on the Android
 * main thread. A value is serialized with the shared Gson instance, parsed into a JSONObject and
 * passed to onSuccess; an error calls onFail. The manager is built on the first
 * getSuperviseManager call, from the context given to the constructor, and reused afterwards.
 */
package com.syvonix.lib.applet.api.supervise;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.modules.supervise.SuperviseManager;
import com.syvonix.lib.applet.modules.supervise.model.SuperviseInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONObject;

public final class SuperviseInfoApi extends BaseApi {

    /**
     * Wraps SuperviseManagerProvider in a Lazy, so the manager is created on the first read and
     * the same instance is returned after that.
     */
    public final Lazy superviseManager$delegate;
    public static final KProperty[] $$delegatedProperties;

    static {
        // Holds one property descriptor for superviseManager. getSuperviseManager reads index 0,
        // so the order here must match.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SuperviseInfoApi.class), "superviseManager",
                "getSuperviseManager()Lcom/syvonix/lib/applet/modules/supervise/SuperviseManager;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    /**
     * Factory given to lazy in the constructor. Each invoke call builds a new SuperviseManager from
     * the stored context.
     */
    public static final class SuperviseManagerProvider extends Lambda<SuperviseManager> implements Function0<SuperviseManager> {

        public final Context context;

        public SuperviseManagerProvider(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public final SuperviseManager invoke() {
            return new SuperviseManager(context);
        }
    }

    /**
     * Error handler for the subscription: the throwable is dropped and only onFail is reported, so
     * the caller gets no error detail.
     */
    public static final class FailureConsumer<T> implements Consumer<Throwable> {

        public final ICallback callback;

        public FailureConsumer(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public final void accept(Throwable t) {
            callback.onFail();
        }
    }

    /**
     * Success handler: turns the SuperviseInfo into a JSON string with Gson, then parses that
     * string so the callback receives an org.json object.
     */
    public static final class SuccessConsumer<T> implements Consumer<SuperviseInfo> {

        public final ICallback callback;

        public SuccessConsumer(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public final void accept(SuperviseInfo superviseInfo) {
            try {
                callback.onSuccess(new JSONObject(Singletons.getGson().toJson(superviseInfo)));
            } catch (Throwable t) {
                // Any failure in serializing, parsing or onSuccess is rethrown unchanged to the
                // subscription instead of being reported through onFail here.
                throw sneakyThrow(t);
            }
        }

        // Rethrows a checked exception without declaring it.
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }

    @Override
    public String[] apis() {
        // The single event name this API accepts; invoke matches the same string.
        return new String[]{"getSuperviseInfo"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // A null argument throws here, so nothing is dispatched.
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }
        // Any other event name is ignored and no callback is made.
        if (((event.hashCode() == 1343613784) && event.equals("getSuperviseInfo"))) {
            requestSuperviseInfo(callback);
        }
    }

    private final SuperviseManager getSuperviseManager() {
        Lazy lazy = superviseManager$delegate;
        KProperty property = $$delegatedProperties[0];
        // The first call runs SuperviseManagerProvider.invoke; later calls return that same
        // manager.
        return (SuperviseManager) lazy.getValue();
    }

    @SuppressLint("CheckResult")
    private final void requestSuperviseInfo(ICallback callback) {
        // The fetch runs on the io scheduler and both consumers run on the main thread. The
        // returned Disposable is not kept, as the CheckResult suppression allows, so nothing here
        // can cancel the request.
        getSuperviseManager().getSuperviseInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SuperviseInfoApi.SuccessConsumer(callback), new SuperviseInfoApi.FailureConsumer(callback));
    }

    public SuperviseInfoApi(Context context) {
        super(context);

        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }
        // Only the factory is stored; no SuperviseManager exists until the first request.
        superviseManager$delegate = LazyKt.lazy(new SuperviseManagerProvider(context));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
