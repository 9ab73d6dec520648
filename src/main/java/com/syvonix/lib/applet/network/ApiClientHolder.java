package com.syvonix.lib.applet.network;

import android.os.Build;

import com.syvonix.lib.applet.c.a.x;
import com.syvonix.lib.applet.c.c.n;
import com.syvonix.lib.applet.c.c.q.a.h;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import java.util.concurrent.TimeUnit;

public final class ApiClientHolder {
    /**
     * Volatile so the double-checked build in getRetrofit publishes a fully built instance.
     * okHttpClient is written before it, so a reader that sees retrofit also sees that client.
     */
    public static volatile n retrofit;
    public static x okHttpClient;
    public static final ApiClientHolder INSTANCE = new ApiClientHolder();
    public static final Object lock = new Object();

    public final String getBaseUrl() {
        FinAppConfig config = getFinAppConfig();
        String apiUrl = config != null ? config.getApiUrl() : null;
        FinAppConfig config1 = getFinAppConfig();
        return apiUrl + (config1 != null ? config1.getApiPrefix() : null);
    }

    final FinAppConfig getFinAppConfig() {
        return FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    }

    /**
     * Config is read only while building. Later changes to the base URL or debug mode take effect
     * only after resetRetrofit and the next call.
     */
    final n getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                if (retrofit == null) {
                    x.b_2 builder = new x.b_2()
                            .a(30L, TimeUnit.SECONDS)
                            .b(30L, TimeUnit.SECONDS)
                            .c(30L, TimeUnit.SECONDS)
                            .a(HeaderInterceptor.INSTANCE);
                    FinAppConfig config = INSTANCE.getFinAppConfig();
                    if (config != null && config.isDebugMode()) {
                        com.syvonix.lib.applet.c.a.i0.a_2 loggingInterceptor = new com.syvonix.lib.applet.c.a.i0.a_2();
                        loggingInterceptor.a(com.syvonix.lib.applet.c.a.i0.a_2.a_3.BODY);
                        builder.b(loggingInterceptor);
                    }
                    // Before Lollipop the client uses Tls12SocketFactory. If that cannot be
                    // created, the stack trace is printed and the client is built without it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            builder.a(new Tls12SocketFactory());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    okHttpClient = builder.a();

                    retrofit = new n.b_2()
                            .a(okHttpClient)
                            .a(INSTANCE.getBaseUrl())
                            .a(com.syvonix.lib.applet.c.c.r.a.a_2.a())
                            .a(h.a())
                            .a();
                }
            }
        }
        return retrofit;
    }

    public final void resetRetrofit() {
        retrofit = null;
    }
}
