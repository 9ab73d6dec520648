/*
 * Downloads a URL over HTTP into a named file inside a directory and reports the result through a
 * FinCallback. Arguments are validated first, and each failure gets its own negative code. The
 * request is then queued on an OkHttp client that is built lazily on first use through
 * ClientFactory. The response is streamed to disk on OkHttp's worker thread, so callback methods
 * run off the calling thread.
 */
package com.syvonix.lib.applet.utils;

import android.os.Build;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.statusbar.RequestHelper;
import com.syvonix.lib.applet.network.Tls12SocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {
    /**
     * Holds one client per FileDownloader instance. It is created only when the first download
     * reaches getClient, using ClientFactory.INSTANCE.
     */
    public final Lazy<OkHttpClient> clientLazy = LazyKt.lazy(ClientFactory.INSTANCE);


    /**
     * Error codes: -1 blank url, -2 blank directory, -3 blank file name, -4 transport failure, -5
     * no file written, -6 non-200 status with the response message. On each early check the
     * callback is invoked and nothing is requested.
     */
    public final void download(String url, final String filePath, final String fileName, final FinCallback<File> callback) {
        if (url == null || StringsKt.isBlank(url)) {
            callback.onError(-1, "Url is " + url);
            return;
        }
        if (filePath == null || StringsKt.isBlank(filePath)) {
            callback.onError(-2, "File path is " + filePath);
            return;
        }
        if (fileName == null || StringsKt.isBlank(fileName)) {
            callback.onError(-3, "File name is " + fileName);
            return;
        }
        final Request httpRequest = new Request.Builder()
                .url(url)
                .build();
        getClient().newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Called for connection or I/O failure before a response arrives. The
                        // message may be null.
                        callback.onError(-4, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        File file = null;
                        //网络返回的输入流
                        InputStream in = null;
                        //文件输出流
                        FileOutputStream out = null;
                        // Creates the target directory, with any missing parents, before writing.
                        // A failure here is only logged and then shows up later when opening the
                        // output stream.
                        File d = new File(filePath);
                        if (!d.exists()) {
                            try {
                                d.mkdirs();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            //将网络的输入流写入文件
                            ResponseBody body = response.body();
                            File target;
                            if (body != null) {
                                in = body.byteStream();
                                if (response.code() != 200) {
                                    throw new IOException("Status " + response.code());
                                }
                                target = new File(filePath, fileName);
                                out = new FileOutputStream(target);
                            } else {
                                throw new NullPointerException();
                            }
                            byte[] buffer = new byte[4096];
                            int len = 0;
                            // Copies in 4096-byte chunks until read returns -1. An IOException
                            // mid-copy is logged, and file stays null.
                            while ((len = in.read(buffer)) >= 0) {
                                out.write(buffer, 0, len);
                            }
                            out.flush();
                            // file is set only after a full copy and flush, so a partial write
                            // never reaches onSuccess.
                            file = target;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IoUtils.closeQuietly(in, out);
                        }

                        // The status is checked before the body is written, so a non-200
                        // body never reaches the target file.
                        int statusCode = response.code();
                        FinAppTrace.d("FileDownloader", "statusCode : " + statusCode);

                        // A 200 status with file still null means the copy failed, which is
                        // reported as -5.
                        if (statusCode == 200) {
                            if (file == null)
                                callback.onError(-5, "File is null");
                            else
                                callback.onSuccess(file);
                        } else {
                            String responseError = response.message();
                            if (responseError == null) {
                                responseError = "";
                            }
                            // A non-200 status reports -6 with the HTTP reason phrase, or "" when
                            // there is none.
                            callback.onError(-6, responseError);
                        }
                    }
                });

    }

    private final OkHttpClient getClient() {
        return clientLazy.getValue();
    }

    public static final class ClientFactory implements Function0<OkHttpClient> {
        public static final ClientFactory INSTANCE = new ClientFactory();

        public ClientFactory() {
        }

        @Override
        public final OkHttpClient invoke() {
            // All three timeouts are 100 seconds. The builder then goes through
            // RequestHelper.addNetworkInterceptor before the TLS setup.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS);
            builder = RequestHelper.addNetworkInterceptor(builder);
            //支持TLS 1.2
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On API levels below Lollipop, a Tls12SocketFactory is installed to enable TLS
                // 1.2. If that fails, it is logged and the default socket factory stays.
                try {
                    builder.sslSocketFactory(new Tls12SocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return builder.build();
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
