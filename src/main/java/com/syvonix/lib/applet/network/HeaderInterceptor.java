/*
 * An OkHttp application interceptor that rebuilds each outgoing request with the common headers
 * from RequestHelper, using the current config. It keeps the original URL and forwards the result
 * down the chain.
 */
package com.syvonix.lib.applet.network;

import com.syvonix.lib.applet.statusbar.RequestHelper;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class HeaderInterceptor implements Interceptor {
    public static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder requestBuilder = original.newBuilder();

        // The config is looked up on every request, not cached, so headers follow config changes
        // without rebuilding the client.
        return chain.proceed(RequestHelper.addCommonHeaders(requestBuilder, ApiClientHolder.INSTANCE.getFinAppConfig())
                .url(original.url())
                .build());
    }
}
