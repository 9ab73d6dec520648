package com.syvonix.lib.applet.api.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfoApi extends BaseApi {

    /**
     * Downloaded images are written here. Each file name starts with the current time in milliseconds
     * and is made unique when the file is created.
     */
    public String cacheDir;   // 下载文件的临时路径

    public ApiListener listener;

    public ImageInfoApi(Context context, ApiListener listener) {
        super(context);
        // If this directory is missing, createTempFile later throws, the IOException is caught,
        // and the caller gets onFail.
        this.cacheDir = StorageUtil.getAppletsCacheDir(context).getAbsolutePath();
        this.listener = listener;
    }

    /**
     * 基于网络的下载和加载图片功能
     */
    private void downloadImageInfo(String urlPath, final ICallback callback) {
        Request request = new Request.Builder().url(urlPath).build();
        HttpUtils.request(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is posted through HANDLER, so it reaches the caller the same way a
                // success does.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String downloadedPath = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    //输入流
                    input = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    //文件地址
                    String filePath = File.createTempFile("" + System.currentTimeMillis(), null, new File(cacheDir)).getAbsolutePath();
                    //输出流
                    int len = 4096;
                    byte[] buffer = new byte[len];
                    output = new FileOutputStream(filePath);

                    int readCount;
                    //开始下载
                    while ((readCount = input.read(buffer)) >= 0) {
                        output.write(buffer, 0, readCount);
                    }
                    output.flush();
                    downloadedPath = filePath;
                } catch (IOException e) {
                    // Any read, write or status failure clears the path, so the posted task
                    // answers onFail.
                    downloadedPath = null;
                } finally {
                    IoUtils.closeQuietly(input, output);
                }

                // Copied into a final local so the anonymous Runnable can capture it.
                final String path = downloadedPath;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(path)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inJustDecodeBounds only the header is read and no pixels are
                            // allocated. A file that cannot be decoded gives outWidth and
                            // outHeight of -1, so a downloaded non-image still succeeds, with -1
                            // sizes.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            boolean prepare = true;
                            JSONObject result = new JSONObject();
                            try {
                                result.put("width", options.outWidth);
                                result.put("height", options.outHeight);
                                // The reply carries the cache file's absolute path, not the
                                // original URL.
                                result.put("path", path);
                            } catch (JSONException e) {
                                prepare = false;
                                FinAppTrace.e("InnerApi", "getImageInfo assemble result exception!");
                            }
                            if (prepare) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFail();
                            }
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }

    @Override
    public String[] apis() {
        return new String[]{"getImageInfo"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // optString returns an empty string when src is absent, so a missing key takes the onFail
        // branch.
        String src = param.optString("src");
        if (TextUtils.isEmpty(src)) {
            callback.onFail();
        } else {
            if (URLUtil.isNetworkUrl(src)) {
                downloadImageInfo(src, callback);
            } else {
                if (src.startsWith("finfile://")) {
                    String realPath = listener.getAppConfig().getLocalFileAbsolutePath(getContext(), src);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(realPath, options);
                    boolean prepare = true;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("width", options.outWidth);
                        result.put("height", options.outHeight);
                        result.put("path", src);
                    } catch (JSONException e) {
                        prepare = false;
                        FinAppTrace.e("InnerApi", "getImageInfo assemble result exception!");
                    }
                    if (prepare) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail();
                    }
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Any other src, including a relative path, is decoded as given. A file that
                    // does not exist yields -1 sizes rather than onFail.
                    BitmapFactory.decodeFile(src, options);
                    boolean prepare = true;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("width", options.outWidth);
                        result.put("height", options.outHeight);
                        result.put("path", src);
                    } catch (JSONException e) {
                        prepare = false;
                        FinAppTrace.e("InnerApi", "getImageInfo assemble result exception!");
                    }
                    if (prepare) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail();
                    }
                }
            }
        }
    }
}
