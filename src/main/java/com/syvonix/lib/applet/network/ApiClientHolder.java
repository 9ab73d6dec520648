/*
 * Lazily builds one shared OkHttp client and one Retrofit instance that parse JSON with Gson and
 * return RxJava2 types. Every request passes through HeaderInterceptor, and its base URL is the
 * configured API URL followed by the API prefix. The config is read only while building, so later
 * config changes take effect only after resetRetrofit() and the next getRetrofit() call. In debug
 * mode, full request and response bodies are logged.
 */
package com.syvonix.lib.applet.network;

import android.os.Build;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public final class ApiClientHolder {
    /**
     * Volatile so that the unlocked null check in getRetrofit() sees a fully built instance
     * published by another thread.
     */
    public static volatile Retrofit retrofit;
    public static OkHttpClient okHttpClient;
    public static final ApiClientHolder INSTANCE = new ApiClientHolder();
    public static final Object lock = new Object();

    /**
     * Plain concatenation: apiUrl "A/x" and prefix "v1/" give "A/xv1/". Retrofit rejects a base
     * URL whose path does not end in "/", so the prefix must supply it.
     */
    public final String getBaseUrl() {
        FinAppConfig config = getFinAppConfig();
        String apiUrl = config != null ? config.getApiUrl() : null;
        return apiUrl + (config != null ? config.getApiPrefix() : null);
    }

    final FinAppConfig getFinAppConfig() {
        return FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    }

    public final Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (lock) {
                // Checked again inside the lock, so that when several threads miss the first
                // check, only the first one builds the client.
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .addInterceptor(HeaderInterceptor.INSTANCE);
                    FinAppConfig config = INSTANCE.getFinAppConfig();
                    // Added as a network interceptor, which OkHttp runs after application
                    // interceptors, so the log includes the headers HeaderInterceptor added.
                    if (config != null && config.isDebugMode()) {
                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        builder.addNetworkInterceptor(loggingInterceptor);
                    }
                    // Below Lollipop, TLS 1.2 sockets come from Tls12SocketFactory. If creating it
                    // fails, the trace is printed and OkHttp keeps its default factory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            builder.sslSocketFactory(new Tls12SocketFactory());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    okHttpClient = builder.build();

                    retrofit = new Retrofit.Builder()
                            .client(okHttpClient)
                            .baseUrl(INSTANCE.getBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Only the Retrofit field is cleared, so the next getRetrofit() builds a new client and base
     * URL from the current config. Callers still holding the old instance keep using it.
     */
    public final void resetRetrofit() {
        retrofit = null;
    }
}
