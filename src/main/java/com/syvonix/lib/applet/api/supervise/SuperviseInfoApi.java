package com.syvonix.lib.applet.api.supervise;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.modules.supervise.SuperviseManager;
import com.syvonix.lib.applet.modules.supervise.model.SuperviseInfo;

import d.b.a.a.c.f.p;

import e.a.c0.f_2;

import e.a.g0.b_2;

import f.c_2;
import f.e_2;
import f.k.b.a_2;
import f.k.c.j;
import f.k.c.t;
import f.k.c.y;
import f.n.i;

import org.json.JSONObject;

/**
 * Bridge handler for the single "getSuperviseInfo" event. The result reaches the callback as a
 * JSON object, and any failure becomes onFail without details.
 */
public final class SuperviseInfoApi extends BaseApi {

    public final c_2 superviseManager$delegate;
    public static final i[] $$delegatedProperties;

    static {
        // Holds one property descriptor for superviseManager. getSuperviseManager2 reads index 0,
        // so the order here must match.
        i[] properties = new i[1];
        t property = new t(y.a(SuperviseInfoApi.class), "superviseManager",
                "getSuperviseManager()Lcom/syvonix/lib/applet/modules/supervise/SuperviseManager;");
        y.a.a(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    /**
     * Factory given to p.a in the constructor. Each invoke call builds a new SuperviseManager from
     * the stored context.
     */
    public static final class SuperviseManagerProvider extends j<SuperviseManager> implements a_2<SuperviseManager> {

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
     * The Throwable is dropped, so the callback only learns that the request failed.
     */
    public static final class FailureConsumer<T> implements f_2<Throwable> {

        public final ICallback callback;

        public FailureConsumer(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public final void accept(Throwable t) {
            callback.onFail();
        }
    }

    public static final class SuccessConsumer<T> implements f_2<SuperviseInfo> {

        public final ICallback callback;

        public SuccessConsumer(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public final void accept(SuperviseInfo superviseInfo) {
            try {
                // The SuperviseInfo is serialized with the shared Gson and parsed again as a
                // JSONObject. A JSONException from that parse leaves unchecked through
                // sneakyThrow.
                callback.onSuccess(new JSONObject(Singletons.getGson().a(superviseInfo)));
            } catch (Throwable t) {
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
        return new String[]{"getSuperviseInfo"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // A null argument throws here after i.a gets the parameter name, so nothing is dispatched.
        if (event == null) {
            f.k.c.i.a("event");
            throw null;
        }
        if (param == null) {
            f.k.c.i.a("param");
            throw null;
        }
        if (callback == null) {
            f.k.c.i.a("callback");
            throw null;
        }
        // The hash only filters quickly. equals is still needed because different strings can
        // share a hash. Unknown events are ignored without a callback.
        if (((event.hashCode() == 1343613784) && event.equals("getSuperviseInfo"))) {
            requestSuperviseInfo(callback);
        }
    }

    private final SuperviseManager getSuperviseManager2() {
        c_2 lazy = superviseManager$delegate;
        i property = $$delegatedProperties[0];
        return (SuperviseManager) ((e_2) lazy).a();
    }

    /**
     * The value returned by subscribing is discarded, so the request cannot be cancelled from
     * here.
     */
    @SuppressLint("CheckResult")
    private final void requestSuperviseInfo(ICallback callback) {
        getSuperviseManager2().getSuperviseInfo().b(b_2.b()).a(e.a.z.a.a_2.a())
                .a(new SuperviseInfoApi.SuccessConsumer(callback), new SuperviseInfoApi.FailureConsumer(callback));
    }

    public SuperviseInfoApi(Context context) {
        super(context);

        if (context == null) {
            f.k.c.i.a("context");
            throw null;
        }
        superviseManager$delegate = p.a(new SuperviseManagerProvider(context));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(f.k.c.f_2 marker) {
            this();
        }
    }
}
