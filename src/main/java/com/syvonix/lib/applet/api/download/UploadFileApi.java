/*
 * Handles the applet "uploadFile" call. It checks the target URL with the domain checker and
 * resolves the local file path, keeping plain paths inside the applet's temp folder. It then
 * builds a multipart form POST holding the file, any formData fields and the given headers, and
 * sends it through HttpUtils. OkHttp reports the outcome on its own callback thread, and
 * UploadCallback passes it to the caller's ICallback by posting runnables to the shared handler.
 * Success carries the status code and the response body text; network, read and result-assembly
 * errors all end in onFail.
 */
package com.syvonix.lib.applet.api.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileApi extends BaseApi {

    public ApiListener listener;

    /**
     * All three getters return the same HANDLER, so failure, success and error runnables are
     * queued on one handler in the order they are posted.
     */
    public static Handler getFailureHandler() {
        return HANDLER;
    }

    public static Handler getSuccessHandler() {
        return HANDLER;
    }

    public static Handler getErrorHandler() {
        return HANDLER;
    }

    @Override
    public String[] apis() {
        return new String[]{
                "uploadFile"
        };
    }


    public UploadFileApi(Context context, ApiListener apiListener) {
        super(context);
        this.listener = apiListener;
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        String url = param.optString("url");
        DomainChecker domainChecker = AppDataSource.INSTANCE.getDomainChecker();
        // With no domain checker available the upload is refused rather than allowed.
        if (null == domainChecker) {
            callback.onFail();
            return;
        }
        if (!domainChecker.checkUploadDomain(url)) {
            callback.onFail();
            return;
        }
        String filePath = param.optString("filePath");
        String name = param.optString("name");
        JSONObject header = param.optJSONObject("header");
        JSONObject formData = param.optJSONObject("formData");
        // A source path and a form field name are both required, while header and formData may be
        // absent; optString turns a missing key into "", which fails here.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name)) {
            callback.onFail();
            return;
        }
        if (filePath.startsWith("finfile://")) {
            filePath = listener.getAppConfig().getLocalFileAbsolutePath(getContext(), filePath);
        } else {
            if (filePath.startsWith("file:")) {
                // For example "file:/tmp/a.jpg" becomes "/tmp/a.jpg" before the containment test.
                filePath = filePath.substring("file:".length());
            }
            // As saveFile: a plain path is uploaded only from the applet's temp folder.
            if (!isInsideDirectory(listener.getAppConfig().getMiniAppTempPath(getContext()), filePath)) {
                callback.onFail();
                return;
            }
        }

        Map<String, String> formDataMap = HttpUtils.toStringMap(formData);

        Headers headers = Headers.of(HttpUtils.toStringMap(header));
        File file = new File(filePath);


        MultipartBody.Builder multipartBodyBuider = new MultipartBody.Builder();

        //set type
        multipartBodyBuider.setType(MultipartBody.FORM);

        // The file part uses the form field name as its part name and the file's own name as the
        // filename.
        multipartBodyBuider.addFormDataPart(name, file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));

        // Each formData entry becomes a plain text part after the file part.
        for (Map.Entry<String, String> entry : formDataMap.entrySet()) {
            multipartBodyBuider.addFormDataPart(entry.getKey(),entry.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder();
        // headers() replaces the builder's whole header set with the applet's headers before the
        // URL and POST body are set.
        requestBuilder.headers(headers).url(url).post(multipartBodyBuider.build());
        // Returns at once; the result reaches the callback later through UploadCallback.
        HttpUtils.request(requestBuilder.build(), new UploadCallback(callback));
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test.
     */
    private static boolean isInsideDirectory(String baseDir, String filePath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            // Appending the separator stops a sibling such as "/tmp2/a" from matching the base
            // "/tmp", and the base directory itself fails because it lacks the trailing separator.
            return new File(filePath).getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * Receives OkHttp's background callbacks and posts each outcome, so ICallback methods run on
     * the handler's looper and not on the network thread.
     */
    private static class UploadCallback implements Callback {
        private final ICallback callback;

        private UploadCallback(ICallback callback) {
            this.callback = callback;
        }

        private class NetworkFailRunnable implements Runnable {
            @Override
            public void run() {
                callback.onFail();
            }
        }

        private class ParseFailRunnable implements Runnable {
            @Override
            public void run() {
                callback.onFail();
            }
        }

        private class SuccessRunnable implements Runnable {
            private final JSONObject result;

            private SuccessRunnable(JSONObject result) {
                this.result = result;
            }

            @Override
            public void run() {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Transport failures such as an unreachable host or a timeout arrive here.
            getFailureHandler().post(new NetworkFailRunnable());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject result = new JSONObject();
                result.put("statusCode", response.code());
                // string() reads the whole body into memory as text; if that read fails, the
                // IOException below reports it the same way as a network failure.
                result.put("data", response.body().string());
                getSuccessHandler().post(new SuccessRunnable(result));
            } catch (JSONException e) {
                // Only put can throw JSONException here; the failure is logged and reported
                // through the error handler.
                FinAppTrace.e("InnerApi", "uploadFile assemble result exception!");
                getErrorHandler().post(new ParseFailRunnable());
            } catch (IOException e) {
                getFailureHandler().post(new NetworkFailRunnable());
            }
        }
    }

}
