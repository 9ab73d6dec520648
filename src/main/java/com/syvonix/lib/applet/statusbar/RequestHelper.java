/*
 * Prepares OkHttp builders for calls to the applet backend. addCommonHeaders stamps each request
 * with SDK identity headers and asks for the connection to be closed after use.
 * addNetworkInterceptor adds full body logging when the global config is in debug mode. Values
 * come from the FinAppConfig passed in or held by FinAppClient, and missing values get defaults
 * instead of failing.
 */
package com.syvonix.lib.applet.statusbar;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public final class RequestHelper {
    public static final Request.Builder addCommonHeaders(Request.Builder $this$addCommonHeaders, FinAppConfig finAppConfig) {
        Intrinsics.checkParameterIsNotNull($this$addCommonHeaders, "$this$addCommonHeaders");
        String sdkKey;
        // A null config or a null key gives an empty key header; the header is still sent.
        if (finAppConfig == null || (sdkKey = finAppConfig.getSdkKey()) == null) {
            sdkKey = "";
        }
        String encryptionType;
        if (finAppConfig == null || (encryptionType = finAppConfig.getEncryptionType()) == null) {
            // Without a configured type, the header reports MD5.
            encryptionType = "MD5";
        }
        Request.Builder addHeader = $this$addCommonHeaders
                .addHeader("mop-sdk-key", sdkKey)
                .addHeader("mop-sdk-version", "android_" + "2.12.39")
                .addHeader("mop-encryption-type", encryptionType)
                .addHeader("Connection", "close");
        Intrinsics.checkExpressionValueIsNotNull(addHeader, "addHeader(RetrofitUtil.H\u2026R_CONNECTION_VALUE_CLOSE)");
        // The fingerprint header is sent only when the config has a non-blank one.
        return addNonBlankHeader(addHeader, "mop-sdk-fingerprint", finAppConfig != null ? finAppConfig.getSdkFingerprint() : null);
    }

    public static final Request.Builder addNonBlankHeader(Request.Builder $this$addNonBlankHeader, String name, String value) {
        Intrinsics.checkParameterIsNotNull($this$addNonBlankHeader, "$this$addNonBlankHeader");
        Intrinsics.checkParameterIsNotNull(name, "name");
        // Null or whitespace-only values leave the builder untouched, so no empty header is sent.
        if (value == null || StringsKt.isBlank(value)) {
            return $this$addNonBlankHeader;
        } else {
            Request.Builder a = $this$addNonBlankHeader.addHeader(name, value);
            Intrinsics.checkExpressionValueIsNotNull(a, "addHeader(name, value)");
            return a;
        }
    }

    public static final OkHttpClient.Builder addNetworkInterceptor(OkHttpClient.Builder $this$addNetworkInterceptor){
        FinAppConfig config;
        Intrinsics.checkParameterIsNotNull($this$addNetworkInterceptor, "$this$addNetworkInterceptor");

        // Reads the global client config; when it is null or not in debug mode, the builder is
        // returned unchanged.
        config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        // Body logging only in debug mode
        if (Intrinsics.areEqual(config != null ? config.isDebugMode() : null, true)) {
            $this$addNetworkInterceptor.addNetworkInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return $this$addNetworkInterceptor;
    }
}
