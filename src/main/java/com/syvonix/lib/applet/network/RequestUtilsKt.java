/*
 * Helpers for API calls: building an uppercase request signature, recording failed calls as access
 * exceptions, and two checks on paths and licensing. The signature joins the given parameters with
 * "&" and adds the SDK secret when it is missing. It then hashes the result with either the
 * license service digest or MD5, depending on the configured encryption type. Failure reports turn
 * each kind of Throwable into a message string before handing it to the event recorder.
 */
package com.syvonix.lib.applet.network;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.apm.EventRecorder;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.utils.HexDigestUtils;

import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * 请求结果相关
 */
public final class RequestUtilsKt {

    /**
     * Example: signParams("a=1", "b=2") hashes "a=1&b=2&secret=" plus the SDK secret. With no
     * params, it hashes "&secret=" plus the secret.
     */
    public static final String signParams(String... params) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String param : params) {
            // The counter puts "&" before every parameter except the first.
            if (++count > 1) {
                builder.append("&");
            }
            builder.append(param);
        }
        String content = builder.toString();
        // The test looks for "&secret=", so a secret passed as the first parameter is not seen,
        // and the secret is appended again.
        if (!StringsKt.contains((CharSequence) content, (CharSequence) "&secret=", false)) {
            FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
            // A missing config or secret adds an empty value after "secret=" rather than failing.
            String sdkSecret = config != null ? config.getSdkSecret() : null;
            content = new StringBuilder()
                    .append(content)
                    .append("&secret=")
                    .append(sdkSecret != null ? sdkSecret : "")
                    .toString();
        }
        FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        String encryptionType = config != null ? config.getEncryptionType() : null;
        String digest;
        // "SM" uses the license service digest, everything else the local one
        if ("SM".equals(encryptionType)) {
            digest = FinoChatSDKCoreClient.getInstance().finoLicenseService().messageDigest(content);
        } else {
            digest = HexDigestUtils.md5(content);
        }
        // Both digest branches are uppercased with the default locale, so callers always get the
        // same letter case.
        return digest.toUpperCase(Locale.getDefault());
    }

    public static final void reportFailure(String apiPath, Throwable throwable) {
        // Failures of the APM data-report path return without being recorded.
        if (StringsKt.contains((CharSequence) apiPath, (CharSequence) "runtime/data-report/apm/private", false)) {
            return;
        }
        String message = null;
        if (throwable instanceof HttpException) {
            Response response = ((HttpException) throwable).response();
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    try {
                        // string() reads the whole error body and closes it, so it cannot be read
                        // again afterwards.
                        message = errorBody.string();
                    } catch (IOException e) {
                        // An unreadable body is reported like a missing one, below.
                    }
                }
            }
            // HTTP errors without a readable error body are reported with an empty message.
            if (message == null) {
                message = "";
            }
        } else if (throwable instanceof SocketTimeoutException) {
            message = throwable.getLocalizedMessage();
            // A timeout with no message or a blank one is always reported as "Socket timeout".
            if (message == null || StringsKt.isBlank(message)) {
                //强制修改超时消息
                message = "Socket timeout";
            }
        } else {
            message = throwable.getLocalizedMessage();
            if (message == null) {
                message = "";
            }
        }
        EventRecorder eventRecorder = Singletons.getEventRecorder();
        eventRecorder.recordAccessException("", "", 0, false, apiPath, message, System.currentTimeMillis());
    }

    /**
     * A substring match, so any path that contains this segment counts, whatever its prefix or
     * query.
     */
    public static final boolean isConfigInfoPath(String apiPath) {
        return StringsKt.contains((CharSequence) apiPath, (CharSequence) "runtime/control/config-info", false);
    }

    public static final boolean isTrackingEnabled() {
        return LicenseConfigManager.INSTANCE.isDomainAllowed();
    }
}
