/*
 * Implements the applet "request" API. invoke turns the param JSON into an OkHttp request and
 * sends it through HttpUtils, and RequestCallback turns the response into a JSON result. Each
 * outcome is wrapped in a small Runnable and posted to the shared HANDLER, so the ICallback runs
 * from that handler and not from the network callback. A missing domain checker or a refused URL
 * fails at once, and no request is sent.
 */
package com.syvonix.lib.applet.api.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求模块接口实现类
 */
public class RequestApi extends BaseApi {
    public RequestApi(Context context) {
        super(context);
    }

    /**
     * All three getters return the same HANDLER, so success, failure and parse-error tasks are
     * queued on one handler in posting order.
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
        return new String[]{"request"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // param and callback must be non-null; a missing "url" yields an empty string, which is
        // passed to the domain checker as is.
        String url = param.optString("url");
        DomainChecker domainChecker = AppDataSource.INSTANCE.getDomainChecker();
        if (domainChecker == null) {
            callback.onFail();
        } else if (!domainChecker.checkRequestDomain(url)) {
            callback.onFail();
        } else {
            JSONObject headerJson = param.optJSONObject("header");
            String dataString = param.optString("data");
            String responseType = param.optString("responseType");
            Headers headers = Headers.of(HttpUtils.toStringMap(headerJson));
            Request.Builder requestBuilder = (new Request.Builder()).headers(headers);
            String method = param.optString("method");
            // A missing or empty "method" becomes "GET"; the comparison below is case-sensitive,
            // so "get" takes the non-GET branch.
            if (TextUtils.isEmpty(method)) {
                method = "GET";
            }

            if ("GET".equals(method)) {
                // header() replaces any caller-supplied User-Agent with this fixed value, on both
                // branches.
                requestBuilder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                        .url(url)
                        .get();
            } else {
                // The content type is read only from the lowercase "content-type" key of the
                // header object; with none, the body has no media type.
                String contentType = headerJson != null ? headerJson.optString("content-type") : null;
                MediaType mediaType = !TextUtils.isEmpty(contentType) ? MediaType.parse(contentType) : null;
                // HEAD gets no body; every other non-GET method sends the "data" string, which is
                // "" when absent.
                RequestBody body = "HEAD".equals(method) ? null : RequestBody.create(mediaType, dataString);
                requestBuilder.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                        .url(url)
                        .method(method, body);
            }

            HttpUtils.request(requestBuilder.build(), new RequestCallback(callback, responseType));
        }
    }

    /**
     * Holds the caller's callback and requested responseType for one call.
     */
    static class RequestCallback implements Callback {
        private final ICallback callback;
        private final String responseType;

        public RequestCallback(ICallback cb, String responseType) {
            this.callback = cb;
            this.responseType = responseType;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failure with no response becomes a RequestFailureTask, so onFail runs on the
            // handler.
            getFailureHandler().post(new RequestFailureTask(this, e));
        }

        /**
         * An IOException while reading the body is reported as failure.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject result = new JSONObject();
                result.put("statusCode", response.code());
                String responseData;
                ResponseBody body = response.body();
                // With no body, data is "". "arraybuffer" renders the bytes as text through
                // Arrays.toString, e.g. bytes 72 and 105 become "[72, 105]". "text" and every
                // other type use the body decoded as a string.
                if (body == null) {
                    responseData = "";
                } else if ("arraybuffer".equals(this.responseType)) {
                    responseData = Arrays.toString(body.bytes());
                } else if ("text".equals(this.responseType)) {
                    responseData = body.string();
                } else {
                    responseData = body.string();
                }
                FinAppTrace.d("RequestModule", "data length : " + responseData.length());

                result.put("data", responseData);
                JSONObject headers = new JSONObject();
                Headers responseHeaders = response.headers();
                int count = responseHeaders.size();

                // Headers are copied by index; put overwrites, so for a repeated name only the
                // last value is kept.
                for (int i = 0; i < count; ++i) {
                    headers.put(responseHeaders.name(i), responseHeaders.value(i));
                }

                result.put("header", headers);
                getSuccessHandler().post(new RequestSuccessTask(this, result));
            } catch (JSONException e) {
                getErrorHandler().post(new RequestParseErrorTask(this, e));
            } catch (IOException e) {
                getFailureHandler().post(new RequestFailureTask(this, e));
            }
        }

        class RequestSuccessTask implements Runnable {
            private final RequestCallback requestCallback;
            private final JSONObject result;

            public RequestSuccessTask(RequestCallback requestCallback, JSONObject result) {
                this.requestCallback = requestCallback;
                this.result = result;
            }

            @Override
            public void run() {
                // Delivers the assembled result first, then logs it.
                requestCallback.callback.onSuccess(result);
                FinAppTrace.d("RequestModule", "request onResponse : " + result.toString());
            }
        }

        class RequestFailureTask implements Runnable {
            private final RequestCallback requestCallback;
            private final IOException exception;

            public RequestFailureTask(RequestCallback requestCallback, IOException exception) {
                this.requestCallback = requestCallback;
                this.exception = exception;
            }

            @Override
            public void run() {
                requestCallback.callback.onFail();
                FinAppTrace.e("RequestModule", "request onFailure : " + exception.getLocalizedMessage());
            }
        }

        class RequestParseErrorTask implements Runnable {
            private final RequestCallback requestCallback;
            private final JSONException exception;

            public RequestParseErrorTask(RequestCallback requestCallback, JSONException exception) {
                this.requestCallback = requestCallback;
                this.exception = exception;
            }

            @Override
            public void run() {
                // Logs the JSON error before reporting the failure.
                FinAppTrace.e("RequestModule", "request onResponse : " + exception);
                requestCallback.callback.onFail();
            }
        }
    }
}
