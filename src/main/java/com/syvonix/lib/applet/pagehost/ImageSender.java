/*
 * Answers a page's request for image data for one webview id. sendImage parses a JSON parameter
 * string and takes its src. Network URLs go to the image loader, whose ImageLoadCallback replies
 * later; local files are read at once and answered through SendImageCallback. Every failure path
 * replies too, with the missing parts cleared. An optional listener receives subscribe
 * notifications.
 */
package com.syvonix.lib.applet.pagehost;

import android.content.Context;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.statusbar.FilePathUtils;
import com.syvonix.lib.applet.statusbar.FileUtils;
import com.syvonix.lib.applet.image.target.ImageLoader;

import java.io.File;
import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageSender {

    public final PageView page;
    /**
     * Resolves the page's Context on first use and reuses it after that.
     */
    public final Lazy contextDelegate;
    public OnEventListener eventListener;

    public ImageSender(PageView pageView) {
        this.page = pageView;

        final class ContextProvider extends Lambda<Context> implements Function0<Context> {
            public ContextProvider() {
                super(0);
            }

            @Override
            public final Context invoke() {
                return page.getContext();
            }
        }
        contextDelegate = LazyKt.lazy(new ContextProvider());
    }

    private final Context getContext() {
        return (Context) ((Lazy) this.contextDelegate).getValue();
    }

    private final AppConfig getAppConfig() {
        return this.page.getAppConfig();
    }

    /**
     * Each call gets its own callback bound to webViewId, so the reply reaches the webview that
     * asked.
     */
    public final void sendImage(final String webViewId, String params) {
        SendImageCallback sendImageCallback = new SendImageCallback(this, webViewId);
        String base64 = null;
        if (params == null || StringsKt.isBlank(params)) {
            // Mask 7 clears src, extension and data, since there is no request to echo back.
            SendImageCallback.callWithDefaults$default(sendImageCallback, null, null, null, 7, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String src = jsonObject.optString("src");
            if (src == null || StringsKt.isBlank(src)) {
                // Mask 6 keeps src but clears the extension and the data.
                SendImageCallback.callWithDefaults$default(sendImageCallback, src, null, null, 6, null);
                return;
            }
            String fileExt = FilePathUtils.getFileExt(src);
            // Remote images go through the image loader, local ones are read from the applet files
            if (URLUtil.isNetworkUrl(src)) {
                Context context = getContext();
                ImageLoader.get(context).load(src, new ImageLoadCallback(sendImageCallback, src, fileExt));
                return;
            }
            if (StringsKt.startsWith(src, "finfile://", false)) {
                File file = new File(getAppConfig().getLocalFileAbsolutePath(getContext(), src));
                base64 = FileUtils.toBase64(file);
            } else {
                String sourcePath = getAppConfig().getMiniAppSourcePath(getContext());
                // The leading slash is dropped before appending, so with a source path of /pkg/
                // the src /img/a.png becomes /pkg/img/a.png.
                File file = new File(sourcePath + StringsKt.removePrefix(src, "/"));
                // Rejects paths that resolve outside the source directory. For example,
                // /pkg/../x.png has the canonical form /x.png, which lacks the /pkg/ prefix.
                if (!isInsideDirectory(new File(sourcePath), file)) {
                    SendImageCallback.callWithDefaults$default(sendImageCallback, src, null, null, 6, null);
                    return;
                }
                base64 = FileUtils.toBase64(file);
            }
            sendImageCallback.sendImageData(src, fileExt, base64);
        } catch (JSONException e) {
            // Malformed JSON still gets a reply, with every part cleared.
            e.printStackTrace();
            SendImageCallback.callWithDefaults$default(sendImageCallback, null, null, null, 7, null);
        }
    }

    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as /pkgother from matching the base
            // /pkg.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside the directory.
            return false;
        }
    }

    public final void setEventListener(OnEventListener onEventListener) {
        this.eventListener = onEventListener;
    }

    /**
     * Does nothing while no listener has been set.
     */
    public final void notifySubscribeHandler(String event, String params, int webViewId) {
        OnEventListener onEventListener = this.eventListener;
        if (onEventListener != null) {
            onEventListener.notifyServiceSubscribeHandler(event, params, webViewId);
        }
    }

}
