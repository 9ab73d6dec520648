/*
 * Zero-argument Kotlin function that builds the OkHttp client FinAppDownloader creates lazily.
 * invoke sets 100-second connect, read and write timeouts and passes the builder through
 * RequestHelper.addNetworkInterceptor. On devices below Lollipop it also installs
 * Tls12SocketFactory before building.
 */
package com.syvonix.lib.applet.download;

import android.os.Build;

import com.syvonix.lib.applet.network.Tls12SocketFactory;
import com.syvonix.lib.applet.statusbar.RequestHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public final class ClientFactory extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
    public static final ClientFactory INSTANCE = new ClientFactory();

    public ClientFactory() {
        super(0);
    }

    @Override
    public OkHttpClient invoke() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS);
        builder = RequestHelper.addNetworkInterceptor(builder);
        //解决4.x不支持tls1.2的问题
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // If creating the socket factory throws, the error is only printed and the client
                // is built with the builder's default socket factory.
                builder.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.build();
    }
}
