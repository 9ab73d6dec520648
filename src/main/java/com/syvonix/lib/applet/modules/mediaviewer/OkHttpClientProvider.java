/*
 * Builds the OkHttpClient for video downloads with 100-second connect, read and write timeouts,
 * passed through RequestHelper.addNetworkInterceptor. VideoPlayer hands INSTANCE to a Kotlin lazy,
 * so invoke runs once per player, on its first download.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.os.Build;

import com.syvonix.lib.applet.statusbar.RequestHelper;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpClientProvider extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final OkHttpClientProvider INSTANCE = new OkHttpClientProvider();

    public OkHttpClientProvider() {
        super(0);
    }

    @Override
    public final OkHttpClient invoke() {
        OkHttpClient.Builder connectTimeout = new OkHttpClient.Builder().connectTimeout(100L, TimeUnit.SECONDS).readTimeout(100L, TimeUnit.SECONDS).writeTimeout(100L, TimeUnit.SECONDS);
        connectTimeout = RequestHelper.addNetworkInterceptor(connectTimeout);
        // Below Lollipop a Tls12SocketFactory is installed; if creating it throws, the error is
        // printed and the client keeps the default socket factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                connectTimeout.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connectTimeout.build();
    }
}
