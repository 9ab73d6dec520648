/*
 * Exposes one applet API, "downloadFile". invoke checks its arguments and passes matching calls to
 * the DownloadHandler built in the constructor, while apis() lists that same single name for
 * registration.
 */
package com.syvonix.lib.applet.api.download;

import android.content.Context;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class DownloadApi extends BaseApi {
    /**
     * Created once per instance from the constructor's context and listener, then reused for every
     * download this API serves.
     */
    public final DownloadHandler downloadHandler;

    static {
        new ConstructorMarker(null);
    }

    public DownloadApi(Context context, ApiListener apiListener) {
        super(context);
        // A null listener or context throws here, before the handler is built, so downloadHandler
        // never holds null collaborators.
        if (apiListener == null) {
            Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        }
        if (context == null) {
            Intrinsics.throwNpe();
        }
        this.downloadHandler = new DownloadHandler(context, apiListener);
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }
        // Only an event equal to "downloadFile" whose hash also matches the constant reaches the
        // handler; any other event gets onFail at once.
        if (event.hashCode() != 1108651556 || !event.equals("downloadFile")) {
            callback.onFail();
        } else {
            this.forwardDownload(param, callback);
        }
    }

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The handler answers later, asynchronously, through the same callback passed in here.
     */
    private void forwardDownload(JSONObject param, ICallback callback) {
        this.downloadHandler.downloadFile(param, callback);
    }

    @Override
    public String[] apis() {
        return new String[]{"downloadFile"};
    }
}
