package com.syvonix.lib.applet.network;

import com.syvonix.lib.applet.c.a.a0;
import com.syvonix.lib.applet.c.a.c0;
import com.syvonix.lib.applet.c.a.u;
import com.syvonix.lib.applet.statusbar.RequestHelper;

import java.io.IOException;

public final class HeaderInterceptor implements u {
    public static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    @Override
    public final c0 a(u.a_2 chain) throws IOException {
        a0 original = chain.b();

        a0.a_2 requestBuilder = original.f();

        // Common headers are taken from the current config on every request, not fixed when the
        // client was built.
        return chain.a(RequestHelper.addCommonHeaders(requestBuilder, ApiClientHolder.INSTANCE.getFinAppConfig())
                .a(original.g())
                .a());
    }
}
