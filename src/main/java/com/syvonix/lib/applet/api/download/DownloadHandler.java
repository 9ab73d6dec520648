/*
 * Downloads a URL named by an applet into the app's temp directory and reports the saved file
 * through an ICallback. downloadFile checks the url, the domain and the temp path synchronously,
 * then sends the request through HttpUtils and returns. The network callback writes the body to a
 * file and hands the outcome to a small action run with runOnUiThread on the handler's context.
 * Validation failures call onFail directly, while network results reach the callback only from
 * inside those actions.
 */
package com.syvonix.lib.applet.api.download;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.anko.AsyncKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadHandler {
    /**
     * Used both to look up the temp path and as the target of runOnUiThread for every result.
     */
    public final Context context;
    public final ApiListener apiListener;

    static {
        new ConstructorMarker(null);
    }

    public DownloadHandler(Context context, ApiListener apiListener) {
        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }
        if (apiListener == null) {
            Intrinsics.checkParameterIsNotNull(apiListener, "mApiListener");
        }
        this.context = context;
        this.apiListener = apiListener;
    }

    public final void downloadFile(JSONObject param, final ICallback callback) {
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }
        // optString never yields null. A missing "url" gives "", which is blank.
        final String url = param.optString("url");

        // Checked before any network or file work: a blank url, no domain checker, a URL the
        // checker refuses, or an empty temp path each end with a single onFail.
        if (url == null || StringsKt.isBlank(url)) {
            callback.onFail();
        } else {
            DomainChecker domainChecker = AppDataSource.INSTANCE.getDomainChecker();
            if (domainChecker == null) {
                callback.onFail();
            } else if (!domainChecker.checkDownloadDomain(url)) {
                callback.onFail();
            } else {
                // The listener's app config supplies the directory; the downloaded file is created
                // directly under this path.
                final String tempPath = apiListener.getAppConfig().getMiniAppTempPath(context);
                Intrinsics.checkExpressionValueIsNotNull(tempPath, "mApiListener.getAppConfi\u2026tMiniAppTempPath(context)");

                if (TextUtils.isEmpty(tempPath)) {
                    callback.onFail();
                } else {
                    // Caller headers come from the optional "header" object, turned into a string
                    // map by HttpUtils.
                    Headers headers = Headers.of(HttpUtils.toStringMap(param.optJSONObject("header")));

                    Request request = new Request.Builder()
                            .headers(headers)
                            .url(url)
                            .build();

                    // The request runs asynchronously; downloadFile returns before either callback
                    // method fires.
                    HttpUtils.request(request, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (call == null) {
                                Intrinsics.checkParameterIsNotNull(call, "call");
                            }
                            if (e == null) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                            }
                            // The failure callback runs inside the action given to runOnUiThread with
                            // the handler's context, not directly on this network callback.
                            final class DownloadFailureAction extends Lambda implements Function1 {
                                public final void execute(Context receiver) {
                                    // The receiver is the context given to runOnUiThread; a null
                                    // receiver goes to checkParameterIsNotNull instead, which
                                    // throws.
                                    if (receiver instanceof Context) {
                                        callback.onFail();
                                    } else {
                                        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                                    }
                                }

                                public DownloadFailureAction() {
                                    super(1);
                                }

                                @Override
                                public Object invoke(Object value) {
                                    this.execute((Context) value);
                                    return Unit.INSTANCE;
                                }
                            }

                            AsyncKt.runOnUiThread(DownloadHandler.getContext(DownloadHandler.this), new DownloadFailureAction());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (call == null) {
                                Intrinsics.checkParameterIsNotNull(call, "call");
                            }
                            if (response == null) {
                                Intrinsics.checkParameterIsNotNull(response, "response");
                            }
                            // Both streams start null so the finally block can close whatever was
                            // opened, even when the failure came before one existed.
                            InputStream stream = null;
                            FileOutputStream dstStream = null;
                            File tmpFile;

                            // Copy the body into a temp file; any I/O error leaves no result path
                            try {
                                // The suffix comes from the final request's encoded path, so a
                                // query string plays no part in the file name.
                                String url = response.request().url().encodedPath();
                                // The name is "tmp_" plus the current time in milliseconds plus
                                // whatever FileUtils.getFileSuffix returns for that path.
                                String fileName = "tmp_" + System.currentTimeMillis() + FileUtils.getFileSuffix(url);
                                tmpFile = new File(tempPath, fileName);
                                ResponseBody body = response.body();
                                if (body == null) {
                                    Intrinsics.throwNpe();
                                }

                                stream = body.byteStream();
                                dstStream = new FileOutputStream(tmpFile);
                                byte[] buf = new byte[4096];
                                // Copies in chunks of up to 4096 bytes until read returns -1; e.g.
                                // a 10000-byte body needs at least three reads, such as 4096, 4096
                                // and 1808.
                                for (int len = stream.read(buf); len >= 0; len = stream.read(buf)) {
                                    dstStream.write(buf, 0, len);
                                }
                                dstStream.flush();
                            } catch (IOException e) {
                                // A failed read or write clears tmpFile, which makes resultPath
                                // null and turns the outcome into onFail.
                                tmpFile = null;
                            } finally {
                                IoUtils.closeQuietly(stream, dstStream);
                            }

                            // The status code is reported as received; a non-2xx response whose
                            // body was saved still goes to onSuccess.
                            final int code = response.code();
                            final String resultPath = tmpFile != null ? "finfile://" + tmpFile.getName() : null;

                            final class DownloadSuccessAction extends Lambda implements Function1 {
                                public final void execute(Context receiver) {
                                    if (receiver instanceof Context) {
                                        // A null or blank path means the copy failed; otherwise
                                        // the result carries statusCode and tempFilePath.
                                        if (resultPath == null || StringsKt.isBlank(resultPath)) {
                                            callback.onFail();
                                        } else {
                                            JSONObject result = new JSONObject();

                                            try {
                                                result.put("statusCode", code);
                                                result.put("tempFilePath", resultPath);
                                                callback.onSuccess(result);
                                            } catch (JSONException e) {
                                                FinAppTrace.e("DownloadModuleHandler", "downloadFile assemble result exception!");
                                                callback.onFail();
                                            }
                                        }
                                    } else {
                                        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                                    }
                                }

                                public DownloadSuccessAction() {
                                    super(1);
                                }

                                @Override
                                public Object invoke(Object value) {
                                    this.execute((Context) value);
                                    return Unit.INSTANCE;
                                }
                            }

                            AsyncKt.runOnUiThread(DownloadHandler.getContext(DownloadHandler.this), new DownloadSuccessAction());
                        }
                    });
                }
            }
        }
    }

    /**
     * Static accessor that lets the anonymous network callback reach this handler's context.
     */
    public static final Context getContext(DownloadHandler handler) {
        return handler.context;
    }

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
