/*
 * Downloads, stores and unpacks the applet framework archive. updateFramework fetches the latest
 * framework info on an IO thread and receives it on the main thread. checkFrameworkUpdate then
 * works in the background: it skips the download when a matching archive is already present,
 * otherwise it downloads the archive through a lazily built OkHttp client into the archives
 * directory. A true result starts UnzipTask, which unpacks the archive into the framework
 * directory and, on success, saves the info as JSON under the "frameworkInfo" preference that
 * readFrameworkInfo reads back. The application context and HTTP client are built lazily on first
 * use.
 */
package com.syvonix.lib.applet.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.statusbar.RequestHelper;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.network.Tls12SocketFactory;
import com.syvonix.lib.applet.network.api.AppletApiHolder;
import com.syvonix.lib.applet.network.api.AppletApi;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.utils.IoUtils;
import com.syvonix.lib.applet.utils.PreferenceProperty;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.syvonix.lib.applet.utils.ZipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import kotlin.LazyKt;
import kotlin.collections.MapsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FrameworkManager {

    private static final String TAG = "FrameworkManager";

    /**
     * Both lazies build their value on first access only; resolving the context throws if
     * FinAppClient has no application set yet.
     */
    public final Lazy contextLazy = LazyKt.lazy(ApplicationProvider.INSTANCE);
    public final Lazy clientLazy = LazyKt.lazy(ClientProvider.INSTANCE);

    /**
     * Kotlin property references passed to PreferenceProperty accessors; index 2 is the one
     * readFrameworkInfo uses for the "frameworkInfo" preference.
     */
    public static final KProperty[] delegatedProperties = {new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FrameworkManager.class), "context", "getContext()Landroid/content/Context;"), new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FrameworkManager.class), "client", "getClient()Lokhttp3/OkHttpClient;"), new PropertyReference0Impl(Reflection.getOrCreateKotlinClass(FrameworkManager.class), "frameworkInfo", "<v#0>")};

    /**
     * Results reach the caller only through the callbacks. onResult gets true when a new archive
     * was downloaded (unzipping then follows), and false otherwise. onError runs when the info
     * request fails. When the request is dropped below, no callback runs at all.
     */
    @SuppressLint("CheckResult")
    public final void updateFramework(boolean isExists, UnzipCallback unzipCallback, Function1<? super Boolean, Unit> onResult, Function0<Unit> onError) {
        // The version string is sent as-is to the latest-info endpoint; the URL built next is used
        // only for the check below and for failure reporting.
        Single request = AppletApiHolder.getLatestFrameworkInfo("2.12.39");
        String latestFrameworkInfoUrl = ApiClientHolder.INSTANCE.getBaseUrl() + "runtime/latest-basic-pack";
        // The request is dropped only when tracking is disabled and the URL is not a config-info
        // path; in every other case it goes ahead.
        if (!RequestUtilsKt.isTrackingEnabled() && !RequestUtilsKt.isConfigInfoPath(latestFrameworkInfoUrl)) {
            request = null;
        }
        if (request != null) {
            Single scheduledRequest = request.subscribeOn(Schedulers.io());
            if (scheduledRequest != null) {
                Single observedRequest = scheduledRequest.observeOn(AndroidSchedulers.mainThread());
                if (observedRequest != null) {
                    // Work runs on the IO scheduler and results arrive on the main thread, so both
                    // consumers run on the main thread.
                    observedRequest.subscribe(
                            new FrameworkInfoConsumer(this, isExists, unzipCallback, onResult
                            ), new LatestInfoErrorHandler(latestFrameworkInfoUrl, onError)
                    );
                }
            }
        }
    }

    /**
     * Returns the JSON that UnzipTask saved after the last successful unzip, or "" when nothing
     * has been stored yet.
     */
    public final String readFrameworkInfo(Context context) {
        return (String) new PreferenceProperty<>(context, "frameworkInfo", "", null).getValue(null, delegatedProperties[2]);
    }

    /**
     * If the framework is already present, onSuccess runs at once on the caller's thread.
     * Otherwise an update is forced with isExists false, so the existing-archive check is skipped
     * and a download is always tried.
     */
    public final void ensureFramework(Context context, Function0<Unit> onSuccess, Function0<Unit> onFailure) {
        if (isStorageReady(context)) {
            if (onSuccess != null) {
                onSuccess.invoke();
            }
        } else {
            // Failure paths: a false update result runs onFailure through UnzipResultHandler, and
            // a request error runs it through InvokeCallback. On a true result, onSuccess or
            // onFailure comes later from the unzip adapter.
            updateFramework(false, new UnzipCallbackAdapter(onSuccess, onFailure), new UnzipResultHandler(onFailure), new InvokeCallback(onFailure));
        }
    }

    /**
     * Unpacks one archive from the archives directory into the framework directory. The work runs
     * off the main thread, and the result is delivered to onUnzipDone from onPostExecute.
     */
    public static final class UnzipTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Index 1 is the mutable reference that saveFrameworkInfo passes to the preference setter.
         */
        public static final KProperty[] delegatedProperties = { new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UnzipTask.class), "context", "getContext()Landroid/content/Context;"),
            new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(UnzipTask.class), "frameworkInfoPref", "getFrameworkInfoPref()Ljava/lang/String;") };
        public final Lazy contextLazy;
        public final FrameworkInfo frameworkInfo;
        public final UnzipCallback callback;
        public final String frameworkDir;
        public final String archivesPath;
        public final PreferenceProperty frameworkInfoPref;

        private final Context getContext() {
            Lazy contextRef = this.contextLazy;
            return (Context) contextRef.getValue();
        }

        /**
         * Writes to the same "frameworkInfo" key that readFrameworkInfo reads.
         */
        private final void saveFrameworkInfo(String s) {
            frameworkInfoPref.setValue(this, delegatedProperties[1], s);
        }

        /**
         * On success the callback runs before the info is saved, so code inside onSuccess that
         * calls readFrameworkInfo still sees the previous value. A null frameworkInfo leaves the
         * preference unchanged.
         */
        public void onUnzipDone(boolean success) {
            FinAppTrace.d(TAG, "unzip task is done: " + success);
            if (success) {
                UnzipCallback callbackRef = this.callback;
                if (callbackRef != null) {
                    callbackRef.onSuccess();
                }
                FrameworkInfo info = frameworkInfo;
                if (info != null) {
                    String s = Singletons.getGson().toJson(info);
                    saveFrameworkInfo(s);
                }
            } else {
                UnzipCallback callbackRef = this.callback;
                if (callbackRef != null) {
                    callbackRef.onFailure();
                }
            }
        }

        /**
         * Chooses the archive first and then unzips it; the varargs params are not read.
         */
        public Boolean doInBackground(String... params) {
            File file;
            boolean success;

            File archivesDirectory = new File(archivesPath);
            File[] files;
            // A missing directory, a listing that cannot be read, or an empty directory all leave
            // file null, and the task returns false.
            if (archivesDirectory.exists() && (files = archivesDirectory.listFiles()) != null && !(files.length == 0)) {
                FrameworkInfo info = frameworkInfo;
                String version;
                if (info != null) {
                    version = info.getVersion();
                } else {
                    version = null;
                }
                // With a version set, the first file whose name matches it is used. For example,
                // version "1.2" picks "framework-1.2-3.zip" over "framework-1.1.zip".
                if (version != null && !StringsKt.isBlank(version)) {
                    file = null;
                    for (File candidate : files) {
                        String fileName = candidate.getName();
                        if (isArchiveOf(fileName, version)) {
                            file = candidate;
                            break;
                        }
                    }
                } else {
                    file = files[0];
                }

                // No file matched the version, so the first listed entry is used. listFiles gives
                // no guaranteed order, so which entry that is depends on the file system.
                if (file == null) {
                    file = files[0];
                }
            } else {
                file = null;
            }

            if (file == null) {
                success = false;
            } else {
                // 解压文件
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    FinAppTrace.d(TAG, "unzip start");
                    // The result is whatever unzipFromStream reports. An IOException while opening
                    // or reading the file also counts as failure.
                    success = ZipUtil.unzipFromStream(fis, frameworkDir);
                    FinAppTrace.d(TAG, "unzip end");
                } catch (IOException e) {
                    FinAppTrace.e(TAG, e.getMessage());
                    success = false;
                } finally {
                    IoUtils.closeQuietly(fis);
                }
            }

            return success;
        }

        /**
         * Building the task needs FinAppClient's application and reads both storage paths right
         * away, so it throws if the client is not initialised.
         */
        public UnzipTask(FrameworkInfo frameworkInfo, UnzipCallback callback) {
            this.frameworkInfo = frameworkInfo;
            this.callback = callback;
            this.contextLazy = LazyKt.lazy(UnzipTaskApplicationProvider.INSTANCE);

            Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
            if (application == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.frameworkInfoPref = new PreferenceProperty<>(application, "frameworkInfo", "", null);
            File frameworkDirectory = StorageUtil.getFrameworkDir(getContext());

            this.frameworkDir = frameworkDirectory.getAbsolutePath();

            this.archivesPath = StorageUtil.getFrameworkArchivesPath(getContext());
        }

        /**
         * AsyncTask calls this on the main thread, so callbacks and the preference write happen
         * there.
         */
        @Override
        public void onPostExecute(Boolean result) {
            this.onUnzipDone(result);
        }

        /**
         * Supplies the application lazily for the task's context, with the same null check as the
         * constructor.
         */
        public static final class UnzipTaskApplicationProvider extends Lambda<Application> implements Function0<Application> {
            public static final UnzipTaskApplicationProvider INSTANCE = new UnzipTaskApplicationProvider();

            public UnzipTaskApplicationProvider() {
                super(0);
            }

            @Override
            public final Application invoke() {
                Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
                if (application == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                return application;
            }
        }
    }

    /**
     * Uses the shared thread pool rather than AsyncTask's default serial executor, so several
     * unzip tasks could overlap.
     */
    private final void unzipFramework(FrameworkInfo frameworkInfo, UnzipCallback unzipCallback) {
        new FrameworkManager.UnzipTask(frameworkInfo, unzipCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Adapts the nullable Kotlin success and failure functions to UnzipCallback, logging before
     * each one; either function may be null.
     */
    public static final class UnzipCallbackAdapter implements UnzipCallback {
        public final Function0 onSuccess;
        public final Function0 onFailure;

        @Override
        public void onSuccess() {
            FinAppTrace.d(TAG, "unzip framework succeed");

            // 这里表示解压成功
            Function0 callback = onSuccess;
            if (callback != null) {
                callback.invoke();
            }
        }

        @Override
        public void onFailure() {
            FinAppTrace.d(TAG, "unzip framework failed");

            Function0 callback = onFailure;
            if (callback != null) {
                callback.invoke();
            }
        }

        public UnzipCallbackAdapter(Function0 onSuccess, Function0 onFailure) {
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }
    }

    /**
     * Handles a successful latest-info response on the main thread and hands its framework info to
     * checkFrameworkUpdate.
     */
    public static final class FrameworkInfoConsumer<T> implements Consumer<T> {
        public final FrameworkManager manager;
        public final boolean isExists;
        public final UnzipCallback callback;
        public final Function1 onResult;

        @Override
        public final void accept(T t) {
            // The third component of the response model is taken as the framework info; it may be
            // null, which checkFrameworkUpdate treats as no update.
            FrameworkInfo info = (FrameworkInfo) ((com.syvonix.lib.applet.rest.model.Response) t).component3();
            manager.checkFrameworkUpdate(isExists, info, new FrameworkUpdateHandler(info, this));
        }

        public FrameworkInfoConsumer(FrameworkManager manager, boolean isExists, UnzipCallback callback, Function1 onResult) {
            this.manager = manager;
            this.isExists = isExists;
            this.callback = callback;
            this.onResult = onResult;
        }

        /**
         * Receives checkFrameworkUpdate's boolean. On true it starts the unzip of the new archive,
         * and in every case it then forwards the value to the caller's onResult.
         */
        public static final class FrameworkUpdateHandler extends Lambda implements Function1 {
            public final FrameworkInfo info;
            public final FrameworkInfoConsumer consumer;

            /**
             * Unzipping is started before onResult runs, but it runs asynchronously, so onResult
             * returns before the unzip finishes.
             */
            public final void handleUpdate(boolean b) {
                if (b) {
                    this.consumer.manager.unzipFramework(info, consumer.callback);
                }

                Function1 onResult = consumer.onResult;
                if (onResult != null) {
                    onResult.invoke(b);
                }
            }

            @Override
            public Object invoke(Object p1) {
                handleUpdate((Boolean) p1);
                return Unit.INSTANCE;
            }

            FrameworkUpdateHandler(FrameworkInfo info, FrameworkInfoConsumer consumer) {
                super(1);
                this.info = info;
                this.consumer = consumer;
            }

        }
    }

    /**
     * Reports the failed request against its URL, logs the message and then calls onError if one
     * was given.
     */
    public static final class LatestInfoErrorHandler<T> implements Consumer<Throwable> {
        public final String url;
        public final Function0 onError;

        @Override
        public final void accept(Throwable throwable) {
            RequestUtilsKt.reportFailure(this.url, throwable);
            FinAppTrace.e(TAG, "getLatestFrameworkInfo : " + throwable.getLocalizedMessage());
            Function0 callback = this.onError;
            if (callback != null) {
                callback.invoke();
            }

        }

        public LatestInfoErrorHandler(String url, Function0 onError) {
            this.url = url;
            this.onError = onError;
        }
    }

    /**
     * Answers false at once for null info, a blank version or a blank download URL. Otherwise the
     * check and the download run on a background thread, and onResult is called from that thread
     * or from OkHttp's callback thread, not the main thread.
     */
    private final void checkFrameworkUpdate(final boolean isFrameworkExists, final FrameworkInfo info, final Function1<? super Boolean, Unit> onResult) {
        FinAppTrace.d(TAG, "isFrameworkExists : " + isFrameworkExists + ", checkFrameworkUpdate : " + info);
        if (info == null) {
            onResult.invoke(false);
        } else {
            final String version = info.getVersion();
            if (StringsKt.isBlank(version)) {
                onResult.invoke(false);
                return;
            }

            String downUrl = info.getDownUrl();

            if (StringsKt.isBlank(downUrl)) {
                onResult.invoke(false);
            } else {

                // Relative download paths are prefixed with the configured API URL. For example,
                // "/pkg/a.zip" becomes the API URL followed by "/pkg/a.zip".
                if (!URLUtil.isNetworkUrl(downUrl)) {
                    FinAppConfig config = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
                    downUrl = (config != null ? config.getApiUrl() : null) + downUrl;
                }
                final String url = downUrl;

                // Any exception thrown inside the background block is printed, and the caller gets
                // false.
                AsyncKt.doAsync(this, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        throwable.printStackTrace();
                        onResult.invoke(false);
                        return Unit.INSTANCE;
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object receiver) {
                        this.run((AnkoAsyncContext) receiver);
                        return Unit.INSTANCE;
                    }

                    public final void run(AnkoAsyncContext<FrameworkManager> receiver) {
                        // The listing is taken before the download, so the files array never
                        // contains the new archive, which keeps it out of the cleanup below.
                        String archivesPath = StorageUtil.getFrameworkArchivesPath(getContext());
                        File frameworkArchives = new File(archivesPath);
                        final File[] files = frameworkArchives.listFiles();
                        // Only when the caller says a framework exists does a matching archive
                        // block the download; ensureFramework passes false, so it always
                        // downloads.
                        if (isFrameworkExists && files != null && files.length != 0) {
                            for (File file : files) {
                                String name = file.getName();
                                if (!TextUtils.isEmpty(name)) {
                                    if (isArchiveOf(name, version)) {
                                        FinAppTrace.d(TAG, "A framework with the same version already exists!");
                                        onResult.invoke(false);
                                        return;
                                    }
                                }
                            }
                        }

                        FrameworkManager manager = FrameworkManager.this;
                        int sequence = info.getSequence();
                        // The download result is turned into onResult: false on any error, and
                        // true once the file is stored.
                        manager.downloadFramework(url, version, sequence, archivesPath, new FinCallback() {
                            public void onSuccess(Object result) {
                                this.onSuccess((Map) result);
                            }

                            public void onProgress(int progress, String progressInfo) {
                            }

                            public void onError(int code, String error) {
                                FinAppTrace.e(TAG, "downloadFramework : " + code + " " + error);
                                onResult.invoke(false);
                            }

                            public void onSuccess(Map result) {
                                FinAppTrace.d(TAG, "downloadFramework onSuccess");
                                // onResult runs before the old archives are deleted, so an unzip
                                // triggered by it can overlap with the cleanup.
                                onResult.invoke(true);
                                // Deletes archives listed earlier whose names do not match the new
                                // version. Archives of the same version with any sequence number
                                // are kept.
                                if (files != null && files.length != 0) {
                                    for (File oldFile : files) {
                                        String name = oldFile.getName();
                                        if (TextUtils.isEmpty(name) || !isArchiveOf(name, version)) {
                                            oldFile.delete();
                                        }
                                    }

                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Error codes passed to callback: -1 for a blank URL, -2 for a network failure, -3 when the
     * file could not be written and -4 for a non-200 status. Success passes a one-entry map
     * holding the stored archive path.
     */
    private final void downloadFramework(final String url, final String version, final int sequence, final String archivesPath, final FinCallback<Map<String, String>> callback) {
        if (StringsKt.isBlank(url)) {
            callback.onError(-1, "Url is blank");
        } else {
            // The request carries the common headers built from the current FinAppConfig.
            Request request = RequestHelper.addCommonHeaders(new Request.Builder(), FinAppClient.INSTANCE.getFinAppConfig$finapplet_release()).url(url).build();
            this.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String frameworkArchivesPath = StorageUtil.getFrameworkArchivesPath(getContext());
                    File directory = new File(frameworkArchivesPath);

                    // The archives directory is created when missing. mkdirs reports failure by
                    // returning false rather than throwing, so a failure here only shows up when
                    // the file is opened.
                    if (!directory.exists()) {
                        try {
                            directory.mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    FrameworkManager manager = FrameworkManager.this;
                    // The file name comes from buildFileName, so it matches isArchiveOf for this
                    // version. For example, version "1.2" with sequence 4 gives
                    // "framework-1.2-4.zip".
                    String filePath = manager.joinPath(archivesPath, manager.buildFileName(version, sequence));
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    File frameworkFile = null;

                    try {
                        ResponseBody body = response.body();
                        // A missing body raises a NullPointerException, which the IOException
                        // handler does not catch; the finally block still closes the streams.
                        if (body == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        inputStream = body.byteStream();
                        File file = new File(filePath);
                        outputStream = new FileOutputStream(file);

                        byte[] buffer = new byte[4096];

                        int num;
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((num = inputStream.read(buffer)) >= 0) {
                            outputStream.write(buffer, 0, num);
                        }

                        outputStream.flush();
                        frameworkFile = file;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(inputStream, outputStream);
                    }

                    // The status is checked only after the body has been written to disk, so a
                    // non-200 body is stored first and then deleted below.
                    int statusCode = response.code();
                    FinAppTrace.d(TAG, "statusCode : " + statusCode);

                    if (statusCode == 200) {
                        // frameworkFile stays null when an IOException cut the copy short, so the
                        // partial file is removed.
                        if (frameworkFile == null) {
                            new File(filePath).delete();
                            callback.onError(-3, "Framework file is null");
                        } else {
                            FinCallback successCallback = callback;
                            // 这里的参数是框架压缩包的存储路径
                            Pair[] pairs = new Pair[1];
                            pairs[0] = new Pair("frameworkPath", filePath);

                            successCallback.onSuccess(MapsKt.mapOf(pairs));
                        }
                    } else {
                        String message = response.message();
                        if (message == null) {
                            message = "";
                        }

                        // Removes the stored error body before reporting the failure and recording
                        // the event.
                        new File(filePath).delete();
                        callback.onError(-4, message);
                        logEvent(url, message);
                    }

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    String message = e.getMessage();
                    callback.onError(-2, message);
                    logEvent(url, message != null ? message : "");
                }
            });
        }
    }

    private final OkHttpClient getClient() {
        Lazy clientRef = this.clientLazy;
        return (OkHttpClient) clientRef.getValue();
    }

    /**
     * Records an access exception keyed by the request URL and its message; the remaining fields
     * are passed as empty or zero.
     */
    private final void logEvent(String eventId, String eventValue) {
        Singletons.getEventRecorder().recordAccessException("", "", 0, false, eventId, eventValue, System.currentTimeMillis());
    }

    /**
     * Negative sequences are clamped to 0, so version "1.2" with sequence -5 gives
     * "framework-1.2-0.zip". The null branch yields "framework-1.2.zip", but downloadFramework
     * boxes an int and so never takes it.
     */
    private final String buildFileName(String version, Integer sequence) {
        return sequence == null? "framework-" + version + ".zip" : "framework-" + version + "-" + Math.max(sequence, 0) + ".zip";
    }

    /**
     * Matches names made by buildFileName for exactly this version, with or without a sequence
     * number.
     */
    private static boolean isArchiveOf(String name, String version) {
        String prefix = "framework-" + version;
        // For version "1.2", "framework-1.2.zip" and "framework-1.2-7.zip" match.
        // "framework-1.23.zip" does not, because its remainder "3.zip" fails the pattern. The
        // prefix is compared literally, so dots in the version are not treated as regex wildcards.
        return name.startsWith(prefix) && name.substring(prefix.length()).matches("(-\\d+)?\\.zip");
    }

    /**
     * Joins with a forward slash, without checking for a slash already present at the end of
     * parent.
     */
    private final String joinPath(String parent, String child) {
        return parent + "/" + child;
    }

    private final boolean isStorageReady(Context context) {
        return StorageUtil.isFrameworkExists(context);
    }

    private final Context getContext() {
        Lazy contextRef = this.contextLazy;
        return (Context) contextRef.getValue();
    }

    /**
     * Reports the outcome of an unzip task; UnzipTask calls it on the main thread.
     */
    public interface UnzipCallback {

        void onSuccess();

        void onFailure();
    }

    /**
     * Used by ensureFramework: it calls onFailure only for a false update result, because a true
     * result leads to an unzip whose own callback reports the outcome.
     */
    private final class UnzipResultHandler extends Lambda implements Function1 {
        private final Function0 onFailure;

        public final void handleResult(boolean b) {
            if (!b) {
                Function0 callback = onFailure;
                if (callback != null) {
                    callback.invoke();
                }
            }
        }

        @Override
        public Object invoke(Object p1) {
            handleResult((Boolean) p1);
            return Unit.INSTANCE;
        }

        UnzipResultHandler(Function0 onFailure) {
            super(1);
            this.onFailure = onFailure;
        }
    }

    /**
     * Used by ensureFramework as the request error handler; it forwards straight to onFailure when
     * one was given.
     */
    private final class InvokeCallback extends Lambda implements Function0 {

        private final Function0 onFailure;

        public final void doInvoke() {
            Function0 callback = onFailure;
            if (callback != null) {
                callback.invoke();
            }
        }

        @Override
        public Object invoke() {
            doInvoke();
            return Unit.INSTANCE;
        }

        InvokeCallback(Function0 onFailure) {
            super(0);
            this.onFailure = onFailure;
        }
    }

    /**
     * An empty companion instance with no members.
     */
    @Deprecated
    public static final FrameworkManager.Companion companion = new Companion();

    /**
     * Builds the download client with 100-second connect, read and write timeouts plus the shared
     * network interceptor.
     */
    static final class ClientProvider extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {

        public static final ClientProvider INSTANCE = new ClientProvider();

        ClientProvider() {
            super(0);
        }

        @Override
        public final OkHttpClient invoke() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(100L, TimeUnit.SECONDS)
                    .readTimeout(100L, TimeUnit.SECONDS)
                    .writeTimeout(100L, TimeUnit.SECONDS);
            OkHttpClient.Builder configuredBuilder = RequestHelper.addNetworkInterceptor(builder);
            // Below Lollipop a TLS 1.2 socket factory is installed. If creating it fails, the
            // error is printed and the default factory stays in place.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Tls12SocketFactory factory = new Tls12SocketFactory();
                    configuredBuilder.sslSocketFactory(factory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return configuredBuilder.build();
        }

    }

    /**
     * Lazily supplies the FinAppClient application as the manager's context, and throws when none
     * has been set.
     */
    static final class ApplicationProvider extends Lambda<Application> implements Function0<Application> {

        public static final ApplicationProvider INSTANCE = new ApplicationProvider();

        ApplicationProvider() {
            super(0);
        }

        @Override
        public final Application invoke() {
            Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
            if (application == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return application;
        }
    }

    public static final class Companion {

    }

}
