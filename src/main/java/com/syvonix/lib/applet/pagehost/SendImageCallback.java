/*
 * Sends image data back to one webview of the owning ImageSender's page, as a JSON string holding
 * src and a data URI. It can also be invoked as a three-argument function.
 */
package com.syvonix.lib.applet.pagehost;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendImageCallback extends Lambda implements Function3 {

    public final ImageSender imageSender;
    public final String webViewId;

    public SendImageCallback(ImageSender imageSender, String webViewId) {
        super(3);
        this.imageSender = imageSender;
        this.webViewId = webViewId;
    }

    /**
     * Each mask bit clears one argument: 1 for src, 2 for the extension and 4 for the data, so
     * mask 6 keeps only src. The marker is ignored.
     */
    public static void callWithDefaults$default(SendImageCallback callback, String src, String fileExt, String base64, int mask, Object marker) {
        callback.sendImageData((mask & 1) != 0 ? null : src, (mask & 2) != 0 ? null : fileExt, (mask & 4) != 0 ? null : base64);
    }

    public final void sendImageData(String src, String fileExt, String base64) {
        try {
            // With the extension png and the data AAA, the data field is
            // data:image/png;base64,AAA. Null parts appear in it as the text null.
            this.imageSender.page.subscribeToWebView(this.webViewId, new JSONObject().put("src", src).put("data", "data:image/" + fileExt + ";base64," + base64).toString());
        } catch (JSONException e) {
            // The JSONException is rethrown unchanged, without a throws clause.
            throw SendImageCallback.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object src, Object fileExt, Object base64) {
        sendImageData((String) src, (String) fileExt, (String) base64);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
