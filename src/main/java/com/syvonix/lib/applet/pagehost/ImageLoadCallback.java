/*
 * Bridges an asynchronous image load to a SendImageCallback, keeping the source and extension so
 * that a loaded file is sent as Base64 and a failure still sends a reply.
 */
package com.syvonix.lib.applet.pagehost;

import com.syvonix.lib.applet.statusbar.FileUtils;
import com.syvonix.lib.applet.image.target.FileTarget;

import java.io.File;

public final class ImageLoadCallback implements FileTarget {

    public final String fileExt;
    public final SendImageCallback callback;
    public final String src;

    public ImageLoadCallback(SendImageCallback sendImageCallback, String src, String fileExt) {
        this.callback = sendImageCallback;
        this.src = src;
        this.fileExt = fileExt;
    }

    @Override
    public void onLoadSuccess(File file) {
        this.callback.sendImageData(this.src, this.fileExt, FileUtils.toBase64(file));
    }

    @Override
    public void onLoadFailure() {
        // Mask 4 clears only the Base64 part, so the page still gets the source and the extension.
        SendImageCallback.callWithDefaults$default(this.callback, this.src, this.fileExt, null, 4, null);
    }
}
