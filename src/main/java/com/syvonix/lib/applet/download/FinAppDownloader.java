/*
 * Downloads an applet archive over HTTP, writes it as a zip file under a given directory and
 * reports the outcome through a FinCallback. download enqueues an asynchronous request on a shared
 * OkHttp client that is built on first use. The response handler streams the body to
 * archivePath/appletId-version-sequence.zip, then posts either success or a -3 error to the main
 * thread. Transport failures (-2) and non-200 statuses (-4) are passed to the callback on the
 * OkHttp thread and also recorded through reportDownload. A blank url fails at once with -1 and
 * sends no request.
 */
package com.syvonix.lib.applet.download;

import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.statusbar.RequestHelper;
import com.syvonix.lib.applet.utils.IoUtils;

import kotlin.collections.MapsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class FinAppDownloader {

    /**
     * Only the outcome of a 200 response is posted through this handler; the -1, -2 and -4 errors
     * reach the callback on the thread that produces them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * ClientFactory builds the client on the first getClient call, and every later download reuses
     * it.
     */
    public static final Lazy client$delegate = LazyKt.lazy(ClientFactory.INSTANCE);

    public static final void download(String url, String appletId, String appletVersion, int sequence,
                                      boolean isUpdate, String archivePath, FinCallback<Map<String, String>> callback) {
        // isBlank also catches whitespace-only urls such as "  ".
        if (StringsKt.isBlank(url)) {
            callback.onError(-1, "Url is blank");
            return;
        }
        // Common headers come from RequestHelper with the FinAppClient config read at the moment
        // each download starts.
        final Request request = RequestHelper.addCommonHeaders(new Request.Builder(), FinAppClient.INSTANCE.getFinAppConfig$finapplet_release()).url(url).build();
        getClient().newCall(request).enqueue(new Callback() {
                                                 @Override
                                                 public void onFailure(Call call, IOException e) {
                                                     String msg = e.getMessage();
                                                     callback.onError(-2, msg);
                                                     // The callback receives the raw message, which may
                                                     // be null, while the report substitutes an empty
                                                     // string.
                                                     reportDownload(appletId, appletVersion, sequence, isUpdate, url, msg != null ? msg : "");
                                                 }

                                                 @Override
                                                 public void onResponse(Call call, Response response) {
                                                     final File toDir = new File(archivePath);
                                                     // The result of mkdirs is not checked; if the
                                                     // directory still doesn't exist, FileOutputStream
                                                     // throws and the file is treated as missing.
                                                     if (!toDir.exists()) {
                                                         try {
                                                             toDir.mkdirs();
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                                     InputStream inputStream = null;
                                                     FileOutputStream fileOutputStream = null;
                                                     // E.g. archivePath "/data/a/" with id "x", version
                                                     // "1.0" and sequence 3 gives "/data/a/x-1.0-3.zip".
                                                     final String downloadPath = buildDownloadPath(archivePath, buildArchiveName(appletId, appletVersion, sequence));
                                                     // Held in a Ref so the main-thread runnable can read
                                                     // it; null after any write failure selects the -3
                                                     // error.
                                                     final Ref.ObjectRef<File> file = new Ref.ObjectRef<>();
                                                     try {
                                                         inputStream = response.body().byteStream();
                                                         // The body stream is taken before the status check,
                                                         // so the finally block closes it for non-200
                                                         // responses too.
                                                         if (response.code() != 200) {
                                                             throw new IOException("Status " + response.code());
                                                         }
                                                         file.element = new File(downloadPath);
                                                         fileOutputStream = new FileOutputStream(file.element);
                                                         byte[] buffer = new byte[4096];
                                                         int len;
                                                         // read returns -1 only at end of stream; a
                                                         // zero-length read writes nothing and the loop
                                                         // continues.
                                                         while ((len = inputStream.read(buffer)) >= 0) {
                                                             fileOutputStream.write(buffer, 0, len);
                                                         }
                                                         fileOutputStream.flush();
                                                     } catch (IOException e) {
                                                         e.printStackTrace();
                                                         // Clearing the reference marks the download as
                                                         // failed, but a partly written file stays on disk.
                                                         file.element = null;
                                                     } finally {
                                                         IoUtils.closeQuietly(inputStream, fileOutputStream);
                                                     }
                                                     int statusCode = response.code();
                                                     FinAppTrace.d("FinAppDownloader", "statusCode : " + statusCode);
                                                     // A 200 status is judged apart from the write
                                                     // result, so a failed write still takes this branch
                                                     // and becomes -3. Other codes give -4 and a report,
                                                     // and file.element is not consulted.
                                                     if (statusCode == 200) {
                                                         // 在主线程中回调
                                                         mainHandler.post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 if (file.element == null) {
                                                                     callback.onError(-3, "Applet file is null");
                                                                 } else {
                                                                     // The success map has a single entry, appPath,
                                                                     // holding the written zip's path.
                                                                     callback.onSuccess(MapsKt.mapOf(new Pair[]{new Pair<String, String>("appPath", downloadPath)}));
                                                                 }
                                                             }
                                                         });
                                                     } else {
                                                         String msg = response.message();
                                                         callback.onError(-4, msg != null ? msg : "");
                                                         reportDownload(appletId, appletVersion, sequence, isUpdate, url, msg != null ? msg : "");
                                                     }
                                                 }
                                             }
        );
    }

    public static final OkHttpClient getClient() {
        return (OkHttpClient) client$delegate.getValue();
    }

    public static final void reportDownload(String appletId, String version, int sequence, boolean isUpdate, String url, String errorMessage) {
        // The timestamp is taken when the failure is handled, not when the request started.
        Singletons.getEventRecorder().recordAccessException(appletId, version, sequence, isUpdate, url, errorMessage, System.currentTimeMillis());
    }

    public static final String buildDownloadPath(String archivePath, String appletName) {
        // removeSuffix drops one trailing slash, so "/a/" and "/a" both give "/a/name", while
        // "/a//" gives "/a//name".
        return StringsKt.removeSuffix(archivePath, "/") + "/" + appletName;
    }

    public static final String buildArchiveName(String appletId, String version, int sequence) {
        // Negative sequences are clamped to 0, e.g. ("x", "2", -5) gives "x-2-0.zip".
        return appletId + "-" + version + "-" + Math.max(sequence, 0) + ".zip";
    }
}
