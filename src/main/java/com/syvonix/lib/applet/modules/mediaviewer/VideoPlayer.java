/*
 * Plays a video described by MediaViewerData, fetching remote ones into a local cache first.
 * loadVideo resolves the source URL to a file through getVideoFilePath: non-HTTP URLs are used as
 * paths as they stand, and HTTP and HTTPS URLs map into videoFileCacheDir. An existing file starts
 * playback at once, while a missing one goes to downloadVideo, which streams the response into the
 * file on OkHttp's thread and then posts back to the view to start playback or show a failure
 * toast. setVideoFileCacheDir must be called before a remote video loads, and the pending call is
 * shared with release, which cancels it.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.media.AbsVideoPlayer;
import com.syvonix.lib.applet.modules.media.VideoSource;
import com.syvonix.lib.applet.utils.HexDigestUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VideoPlayer extends AbsVideoPlayer<MediaViewerData> {
    public static final String LOG_TAG = "VideoPlayer";
    /**
     * Holds the reflective reference to the client property, filled once in the static block.
     */
    public static final KProperty[] $$delegatedProperties;
    public static final Companion Companion;
    /**
     * Each player gets its own client, built by OkHttpClientProvider the first time getClient
     * runs.
     */
    public final Lazy client$delegate = LazyKt.lazy(OkHttpClientProvider.INSTANCE);
    /**
     * The download in flight, if any; downloadVideo cancels it before starting another, and
     * release cancels it.
     */
    public Call call;
    /**
     * Cache directory is joined to the hash with no separator added, so it should end in one:
     * "/cache/videos/" plus the hash gives a file inside that directory. A null or blank value
     * makes downloadVideo stop without fetching.
     */
    public String videoFileCacheDir;

    // Property metadata for the lazily created download client
    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl clientProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VideoPlayer.class), "client",
                "getClient()Lokhttp3/OkHttpClient;");
        Reflection.property1(clientProperty);
        properties[0] = clientProperty;
        $$delegatedProperties = properties;
        Companion = new Companion(null);
    }

    public final String getVideoFileCacheDir() {
        return this.videoFileCacheDir;
    }

    public final void setVideoFileCacheDir(String str) {
        this.videoFileCacheDir = str;
    }

    public VideoPlayer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Bit 2 of the mask substitutes a null AttributeSet and bit 4 substitutes style 0; the
     * one-argument constructor passes 6 to get both defaults.
     */
    public /* synthetic */ VideoPlayer(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public VideoPlayer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public VideoPlayer(Context context) {
        this(context, null, 0, 6, null);
    }

    @Override
    public void loadVideo() {
        MediaViewerData mediaViewerData;
        VideoSource<MediaViewerData> videoSource = getSource();
        if (videoSource != null) {
            mediaViewerData = videoSource.getSource();
        } else {
            mediaViewerData = null;
        }
        // No source data means nothing to play, so the user gets the failure toast and no download
        // is tried.
        if (mediaViewerData == null) {
            Toast.makeText(getContext(), R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String videoFilePath = getVideoFilePath(mediaViewerData);
        // A null path becomes "", which names no existing file, so the code falls through to
        // downloadVideo.
        if (videoFilePath == null) {
            videoFilePath = "";
        }
        setVideoFile(new File(videoFilePath));
        File videoFile = getVideoFile();
        if (videoFile == null || !videoFile.exists()) {
            downloadVideo();
        } else {
            start();
        }
    }

    final String getVideoFilePath(MediaViewerData mediaViewerData) {
        if (mediaViewerData == null) {
            return null;
        }
        String url = mediaViewerData.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return url;
        }
        // Remote videos are cached under the MD5 of their URL
        return this.videoFileCacheDir + getVideoFileName(url);
    }

    private final String getVideoFileName(String str) {
        return HexDigestUtils.md5(str);
    }

    /**
     * Reads the lazy delegate, so the first call pays for building the client and later calls
     * reuse it.
     */
    private final OkHttpClient getClient() {
        Lazy lazy = this.client$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (OkHttpClient) lazy.getValue();
    }

    /**
     * Expects getSource() and its data to be non-null, since both are dereferenced without checks.
     */
    @Override
    public void downloadVideo() {
        showLoading();
        VideoSource<MediaViewerData> videoSource = getSource();
        final MediaViewerData mediaViewerData = videoSource.getSource();
        final String url = mediaViewerData.getUrl();
        CharSequence charSequence = this.videoFileCacheDir;
        boolean hasCacheDir = true;
        if (charSequence == null || StringsKt.isBlank(charSequence)) {
            hasCacheDir = false;
        }
        // Without a cache directory there is nowhere to store the file, so the spinner is hidden
        // and the request is skipped with only a log entry.
        if (!hasCacheDir) {
            hideLoading();
            FinAppTrace.d(LOG_TAG, "videoFileCacheDir : " + this.videoFileCacheDir);
            return;
        }
        if (StringsKt.isBlank(url)) {
            hideLoading();
            FinAppTrace.d(LOG_TAG, "remoteUrl is blank");
            return;
        }
        // Cancelling the earlier call keeps a single download per player writing to the cache
        // file.
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
        this.call = getClient().newCall(new Request.Builder().url(url).build());
        // Callbacks run on an OkHttp worker thread, so file I/O happens here and view work is
        // posted to the UI thread.
        this.call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response httpResponse) {
                // The cache directory may not exist yet; it is created before the output file is
                // opened.
                File file = new File(VideoPlayer.this.getVideoFileCacheDir());
                if (!file.exists()) {
                    try {
                        file.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                InputStream byteStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    ResponseBody body = httpResponse.body();
                    byteStream = body.byteStream();
                    // A non-2xx status is turned into an IOException so the catch below handles it
                    // like a transfer error.
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("statusCode : " + httpResponse.code());
                    }
                    VideoPlayer videoPlayer = VideoPlayer.this;
                    // The target path is recomputed from the same data so it matches the one
                    // loadVideo checked.
                    String videoFilePath = getVideoFilePath(mediaViewerData);
                    if (videoFilePath == null) {
                        videoFilePath = "";
                    }
                    videoPlayer.setVideoFile(new File(videoFilePath));
                    File videoFile = getVideoFile();
                    fileOutputStream = new FileOutputStream(videoFile);
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    while (true) {
                        int read = byteStream.read(buffer);
                        if (read >= 0) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            fileOutputStream.flush();
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial file exists only if the output stream was opened, so deletion is
                    // limited to that case; clearing the video file tells the posted task the
                    // download failed.
                    if (fileOutputStream != null && getVideoFile() != null) {
                        getVideoFile().delete();
                    }
                    setVideoFile(null);
                } finally {
                    // Runs on success and failure alike, closing the input and output streams.
                    IoUtils.closeQuietly(byteStream, fileOutputStream);
                }
                FinAppTrace.d("VideoPlayer", "statusCode : " + httpResponse.code());
                // Back on the UI thread, a null video file means failure and shows the toast;
                // otherwise playback starts.
                VideoPlayer.this.post(new Runnable() {
                    @Override
                    public final void run() {
                        VideoPlayer.this.hideLoading();
                        if (VideoPlayer.this.getVideoFile() == null) {
                            Toast.makeText(VideoPlayer.this.getContext(), R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            VideoPlayer.this.start();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException iOException) {
                VideoPlayer.this.post(new Runnable() {
                    @Override
                    public final void run() {
                        VideoPlayer.this.hideLoading();
                    }
                });
                FinAppTrace.d("VideoPlayer", "onFailure : " + iOException.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        Context context = getContext();
        // Only an Activity context can handle the back press that closes the viewer; any other
        // context leaves this a no-op.
        if (!(context instanceof Activity)) {
            context = null;
        }
        Activity activity = (Activity) context;
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void release() {
        // Cancels a pending download so it stops after the player is released.
        super.release();
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Has no members; the marker overload only delegates to the plain constructor.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
