/*
 * Handles shareAppMessage by gathering an image, sending app details, the caller's params and that
 * image to the host process, and closing the share when the host replies. A network imageUrl is
 * passed on with no bitmap. Any other URL is resolved through loadImage, which falls back to a
 * screenshot of the current page. ShareAction performs the cross-process call, and its
 * ShareCallback tells the activity that sharing is done. The context must be a FinAppHomeActivity,
 * since handleShare casts it directly.
 */
package com.syvonix.lib.applet.api.finstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.image.target.BitmapTarget;
import com.syvonix.lib.applet.image.target.ImageLoader;
import com.syvonix.lib.applet.pagehost.PageView;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi extends BaseApi {

    public Context context;
    public ApiListener apiListener;
    public static final String TAG = "d";

    public ShareApi(Context context, ApiListener apiListener) {
        super(context);
        this.context = context;
        this.apiListener = apiListener;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
     * appended so that base "/a/src" does not match "/a/src2/x", while "/a/src/x" does. A null
     * base or an IOException yields false.
     */
    private static boolean isInsideDirectory(String baseDir, String filePath) {
        if (baseDir == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when there is no current page, which loadImage treats as having no fallback.
     */
    private Bitmap toBitmap(PageView pageView) {
        if (pageView == null) {
            return null;
        }
        return pageView.captureScreenshot();
    }

    @Override
    public String[] apis() {
        return new String[]{"shareAppMessage"};
    }

    @Override
    public void invoke(String event, final JSONObject params, final ICallback callback) {
        // Other events return without calling the callback at all.
        if ("shareAppMessage".equals(event)) {
            handleShare(event, params, callback);
        }
    }

    private void handleShare(String event, final JSONObject params, final ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s", event));
        // A null or empty params object fails at once.
        if (params != null && params.length() != 0) {

            // With isCheck set, the call only reports cancel and no share is started.
            if (params.optBoolean("isCheck")) {
                callback.onCancel();
                return;
            }

            final FinAppInfo info = ((FinAppHomeActivity) context).getAppInfo();
            final FinAppHomeActivity activity = (FinAppHomeActivity) context;
            String imageUrl = params.optString("imageUrl");
            // A network URL skips loading, so the share goes out with a null bitmap and the URL
            // stays inside params.
            if (URLUtil.isNetworkUrl(imageUrl)) {
                shareWithBitmap(activity, info, params, null, callback);
            } else {
                loadImage(activity, imageUrl, new FinCallback<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        doShare(ShareApi.this, activity, info, params, bitmap, callback);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The Toast has to be shown on the UI thread, and the callback is failed
                        // from inside the same runnable.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "获取图片信息失败", Toast.LENGTH_SHORT).show();
                                callback.onFail();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String message) {
                    }
                });
            }
        } else {
            callback.onFail();
        }
    }

    public static void doShare(ShareApi shareApi, FinAppHomeActivity activity, FinAppInfo info, JSONObject params, Bitmap bitmap, ICallback callback) {
        shareApi.shareWithBitmap(activity, info, params, bitmap, callback);
    }

    private void shareWithBitmap(final FinAppHomeActivity activity, final FinAppInfo info, final JSONObject params, final Bitmap bitmap, ICallback callback) {
        // Wraps the share in a ShareAction that the listener runs against the host's AIDL server.
        apiListener.invokeAidlServerApi("shareAppMessage", new ShareAction(this, info, params, callback, bitmap, activity));
    }

    public static class ShareAction implements Function1<FinAppAidlServer, Object> {

        private final FinAppInfo info;
        private final JSONObject params;
        private final ICallback callback;
        private final Bitmap bitmap;
        private final FinAppHomeActivity activity;

        public ShareAction(ShareApi shareApi, FinAppInfo info, JSONObject params, ICallback callback, Bitmap bitmap, FinAppHomeActivity activity) {
            this.info = info;
            this.params = params;
            this.callback = callback;
            this.bitmap = bitmap;
            this.activity = activity;
        }

        /**
         * Builds a payload holding the app title, avatar, id, user id and the original params. It
         * then uploads this with the bitmap, which may be null. onSuccess is reported as soon as
         * uploadSnapshot returns, without waiting for ShareCallback. A RemoteException reports
         * onFail instead. The method always returns null.
         */
        @Override
        public Object invoke(FinAppAidlServer appAidlServer) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appTitle", info.getAppTitle());
                    jsonObject.put("appAvatar", info.getAppAvatar());
                    jsonObject.put("appId", info.getAppId());
                    jsonObject.put("userId", info.getUserId());
                    jsonObject.put("params", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail();
                    return null;
                }
                appAidlServer.uploadSnapshot(jsonObject.toString(), bitmap, new ShareCallback(this));
                callback.onSuccess(null);
            } catch (RemoteException e) {
                e.printStackTrace();
                callback.onFail();
            }
            return null;
        }

        /**
         * Every host outcome, whether success, cancel or failure, leads to the same
         * onShareCompleted call on the activity.
         */
        private static class ShareCallback extends ApiCallback.ApiCallbackStub {

            private final ShareAction shareAction;

            public ShareCallback(ShareAction shareAction) {
                this.shareAction = shareAction;
            }

            private void finishActivity() {
                shareAction.activity.onShareCompleted();
            }

            @Override
            public void onSuccess(String param) {
                finishActivity();
            }

            @Override
            public void onCancel() {
                finishActivity();
            }

            @Override
            public void onFailure() {
                finishActivity();
            }
        }
    }


    @SuppressLint("CheckResult")
    private void loadImage(final FinAppHomeActivity activity, final String url, final FinCallback<Bitmap> callback) {

        // Used whenever the requested image is missing or cannot be decoded
        final Bitmap fallback = toBitmap(activity.getCurrentPageView());
        if (TextUtils.isEmpty(url)) {
            if (fallback == null) {
                callback.onError(-1, "");
            } else {
                callback.onSuccess(fallback);
            }
            return;
        }


        // Loads asynchronously; the fallback is used only if the load fails.
        if (URLUtil.isNetworkUrl(url)) {

            ImageLoader.get(activity).load(url, new BitmapTarget() {

                @Override
                public void onLoadFailure() {
                    if (fallback == null) {
                        callback.onError(-1, "");
                    } else {
                        callback.onSuccess(fallback);
                    }
                }

                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    callback.onSuccess(bitmap);
                }
            });

        } else if (url.startsWith("finfile://")) {
            Bitmap bitmap = BitmapFactory.decodeFile(apiListener.getAppConfig().getLocalFileAbsolutePath(activity, url));
            if (bitmap == null) {
                bitmap = fallback;
            }

            if (bitmap == null) {
                callback.onError(-1, "");
            } else {
                callback.onSuccess(bitmap);
            }
        } else {
            // Any other URL counts as relative to the mini-app source directory, with one leading
            // slash removed. For example, "/img/a.png" with source "/data/src/" gives
            // "/data/src/img/a.png". The join is a plain concatenation, so sourcePath must end
            // with a separator.
            String path = url;
            if (url.startsWith("/")) {
                path = url.substring(1);
            }
            String sourcePath = apiListener.getAppConfig().getMiniAppSourcePath(activity);
            String filePath = sourcePath + path;
            // A path that resolves outside the source directory is not read at all, so the
            // fallback screenshot is used instead.
            Bitmap bitmap = isInsideDirectory(sourcePath, filePath) ? BitmapFactory.decodeFile(filePath) : null;
            if (bitmap == null) {
                bitmap = fallback;
            }
            if (bitmap == null) {
                callback.onError(-1, "");
            } else {
                callback.onSuccess(bitmap);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
