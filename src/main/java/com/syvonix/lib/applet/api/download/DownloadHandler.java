package com.syvonix.lib.applet.api.download;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.c.a.a0;
import com.syvonix.lib.applet.c.a.c0;
import com.syvonix.lib.applet.c.a.d0;
import com.syvonix.lib.applet.c.a.e_2;
import com.syvonix.lib.applet.c.a.f_2;
import com.syvonix.lib.applet.c.a.s;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import f.k.c.i;
import f.k.c.j;
import f.p.m;

import g.b.a.g_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadHandler {
    public final Context context;
    public final ApiListener apiListener;

    static {
        new ConstructorMarker(null);
    }

    public DownloadHandler(Context context, ApiListener apiListener) {
        if (context == null) {
            i.a("context");
            throw null;
        }
        if (apiListener == null) {
            i.a("mApiListener");
            throw null;
        }
        this.context = context;
        this.apiListener = apiListener;
    }

    public final void downloadFile(JSONObject param, final ICallback callback) {
        if (param == null) {
            i.a("param");
            throw null;
        }
        if (callback == null) {
            i.a("callback");
            throw null;
        }
        // optString never yields null. A missing "url" gives "", which m.b decides on.
        final String url = param.optString("url");

        if (url == null || m.b(url)) {
            callback.onFail();
        } else {
            // Domain checks run before the temp path is read. With no DomainChecker every download
            // fails.
            DomainChecker listener = AppDataSource.INSTANCE.getAppStateListener();
            if (listener == null) {
                callback.onFail();
            } else if (!listener.checkDownloadDomain(url)) {
                callback.onFail();
            } else {
                final String tempPath = apiListener.getAppConfig().getMiniAppTempPath(context);
                i.a((Object) tempPath, "mApiListener.getAppConfi\u2026tMiniAppTempPath(context)");

                // An empty temp directory path fails before any request is sent.
                if (TextUtils.isEmpty(tempPath)) {
                    callback.onFail();
                } else {
                    s headers = s.a(HttpUtils.toStringMap(param.optJSONObject("header")));

                    a0 request = new a0.a_2()
                            .a(headers)
                            .b(url)
                            .a();

                    HttpUtils.request(request, new f_2() {
                        @Override
                        public void onFailure(e_2 call, IOException e) {
                            if (call == null) {
                                i.a("call");
                                throw null;
                            }
                            if (e == null) {
                                i.a("e");
                                throw null;
                            }
                            // The failure callback runs inside the action given to g_2.a with the
                            // handler's context, not directly on this network callback.
                            final class DownloadFailureAction extends j implements f.k.b.b_2 {
                                public final void execute(Context receiver) {
                                    if (receiver instanceof Context) {
                                        callback.onFail();
                                    } else {
                                        i.a("$receiver");
                                        throw null;
                                    }
                                }

                                public DownloadFailureAction() {
                                    super(1);
                                }

                                @Override
                                public Object invoke(Object value) {
                                    this.execute((Context) value);
                                    return f.i.a;
                                }
                            }

                            g_2.a(DownloadHandler.getContext(DownloadHandler.this), new DownloadFailureAction());
                        }

                        @Override
                        public void onResponse(e_2 call, c0 response) {
                            if (call == null) {
                                i.a("call");
                                throw null;
                            }
                            if (response == null) {
                                i.a("response");
                                throw null;
                            }
                            // Both streams start null so the finally block can close whichever was
                            // opened.
                            InputStream stream = null;
                            FileOutputStream dstStream = null;
                            File tmpFile;

                            // Copy the body into a temp file; any I/O error leaves no result path
                            try {
                                String url = response.u().g().c();
                                // The name is "tmp_" plus the current millis plus the suffix taken
                                // from the response URL, e.g. tmp_1700000000000.png.
                                String fileName = "tmp_" + System.currentTimeMillis() + FileUtils.getFileSuffix(url);
                                tmpFile = new File(tempPath, fileName);
                                d0 body = response.a();
                                if (body == null) {
                                    i.a();
                                    throw null;
                                }

                                stream = body.a();
                                dstStream = new FileOutputStream(tmpFile);
                                byte[] buf = new byte[4096];
                                // read returns -1 at end of stream. A zero-length read writes
                                // nothing and the loop goes on.
                                for (int len = stream.read(buf); len >= 0; len = stream.read(buf)) {
                                    dstStream.write(buf, 0, len);
                                }
                                dstStream.flush();
                            } catch (IOException e) {
                                // A null tmpFile marks the failed copy. The success action then
                                // reports failure.
                                tmpFile = null;
                            } finally {
                                IoUtils.closeQuietly(stream, dstStream);
                            }

                            // The status code is read after the copy. Any code, 404 included, is
                            // reported as success once the body was written.
                            final int code = response.c();
                            final String resultPath = tmpFile != null ? "finfile://" + tmpFile.getName() : null;

                            final class DownloadSuccessAction extends j implements f.k.b.b_2 {
                                public final void execute(Context receiver) {
                                    if (receiver instanceof Context) {
                                        if (resultPath == null || m.b(resultPath)) {
                                            callback.onFail();
                                        } else {
                                            JSONObject result = new JSONObject();

                                            try {
                                                result.put("statusCode", code);
                                                result.put("tempFilePath", resultPath);
                                                callback.onSuccess(result);
                                            } catch (JSONException e) {
                                                // A result that cannot be assembled is reported as
                                                // failure.
                                                FinAppTrace.e("DownloadModuleHandler", "downloadFile assemble result exception!");
                                                callback.onFail();
                                            }
                                        }
                                    } else {
                                        i.a("$receiver");
                                        throw null;
                                    }
                                }

                                public DownloadSuccessAction() {
                                    super(1);
                                }

                                @Override
                                public Object invoke(Object value) {
                                    this.execute((Context) value);
                                    return f.i.a;
                                }
                            }

                            g_2.a(DownloadHandler.getContext(DownloadHandler.this), new DownloadSuccessAction());
                        }
                    });
                }
            }
        }
    }

    /**
     * Lets the anonymous callback and local action classes reach the context.
     */
    public static final Context getContext(DownloadHandler handler) {
        return handler.context;
    }

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(f.k.c.f_2 marker) {
            this();
        }
    }
}
