package com.syvonix.lib.applet.statusbar;

import com.syvonix.lib.applet.c.a.a0;
import com.syvonix.lib.applet.c.a.i0.a_2;
import com.syvonix.lib.applet.c.a.x;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;

import f.k.c.i;
import f.p.m;

public final class RequestHelper {
    public static final a0.a_2 addCommonHeaders(a0.a_2 $this$addCommonHeaders, FinAppConfig finAppConfig) {
        if ($this$addCommonHeaders == null) {
            i.a("$this$addCommonHeaders");
            throw null;
        }
        String sdkKey;
        // A missing config or key sends an empty key, and a missing encryption type falls back to
        // "MD5".
        if (finAppConfig == null || (sdkKey = finAppConfig.getSdkKey()) == null) {
            sdkKey = "";
        }
        String encryptionType;
        if (finAppConfig == null || (encryptionType = finAppConfig.getEncryptionType()) == null) {
            encryptionType = "MD5";
        }
        a0.a_2 addHeader = $this$addCommonHeaders
                .a("mop-sdk-key", sdkKey)
                .a("mop-sdk-version", "android_" + "2.12.39")
                .a("mop-encryption-type", encryptionType)
                .a("Connection", "close");
        i.a(addHeader, "addHeader(RetrofitUtil.H\u2026R_CONNECTION_VALUE_CLOSE)");
        // The fingerprint header is left out when the config or its fingerprint is null.
        return addNonBlankHeader(addHeader, "mop-sdk-fingerprint", finAppConfig != null ? finAppConfig.getSdkFingerprint() : null);
    }

    public static final a0.a_2 addNonBlankHeader(a0.a_2 $this$addNonBlankHeader, String name, String value) {
        if ($this$addNonBlankHeader == null) {
            i.a("$this$addNonBlankHeader");
            throw null;
        } else if (name == null) {
            i.a("name");
            throw null;
        } else if (value == null || m.b((CharSequence) value)) {
            return $this$addNonBlankHeader;
        } else {
            a0.a_2 a = $this$addNonBlankHeader.a(name, value);
            i.a(a, "addHeader(name, value)");
            return a;
        }
    }

    public static final x.b_2 addNetworkInterceptor(x.b_2 $this$addNetworkInterceptor){
        FinAppConfig config;
        if ($this$addNetworkInterceptor == null) {
            i.a("$this$addNetworkInterceptor");
            throw null;
        }

        config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        // Body logging only in debug mode
        if (i.a(config != null ? config.isDebugMode() : null, true)) {
            $this$addNetworkInterceptor.b(new a_2().a(a_2.a_3.BODY));
        }
        return $this$addNetworkInterceptor;
    }
}
