/*
 * Holds one shared OkHttp client, built once when the class loads, and exposes an async request
 * helper on it, plus a converter from a JSONObject to a string map.
 */
package com.syvonix.lib.applet.utils;

import android.os.Build;
import android.text.TextUtils;

import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * Built in the static initializer below. Request logging and TLS settings are therefore fixed
     * at class load, and a later change to debug mode has no effect.
     */
    public static OkHttpClient okHttpClient;

    static {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS);
        // 日志拦截器
        if (AppDataSource.INSTANCE.isDebugMode()) {
            // In debug mode, full request and response bodies are logged through a network
            // interceptor.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor);
        }

        //支持TLS 1.2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, a Tls12SocketFactory is installed for TLS 1.2. Failure is logged and
            // the default is kept.
            try {
                okHttpClientBuilder.sslSocketFactory(new Tls12SocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        okHttpClient = okHttpClientBuilder.build();
    }

    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            // optString gives "" for a missing key. Keys whose value reads as an empty string are
            // left out of the map rather than stored as "".
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }

    public static void request(Request httpRequest, Callback callback) {
        // Enqueues asynchronously, so the callback runs on OkHttp's worker thread, not on the
        // caller's thread.
        okHttpClient.newCall(httpRequest).enqueue(callback);
    }

}
