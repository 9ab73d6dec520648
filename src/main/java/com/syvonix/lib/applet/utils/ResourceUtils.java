/*
 * Opens a content URI for reading and pairs the stream with a MIME type. The caller's type is
 * used, or else one is worked out from the content resolver and then from the URI's file
 * extension. Any failure is logged and returns null.
 */
package com.syvonix.lib.applet.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.InputStream;

public class ResourceUtils {

    /**
     * Holds an open stream, which the caller owns and must close, together with its MIME type,
     * which can be null.
     */
    public static class ResourceStream {
        public InputStream inputStream;
        public String mimeType;

        public ResourceStream(InputStream inputStream, String mimeType) {
            this.inputStream = inputStream;
            this.mimeType = mimeType;
        }
    }

    public static ResourceStream openResource(Context context, Uri resUri, String contentType) {
        try {
            // The resolver's type takes priority. The extension lookup runs only when the resolver
            // returns null.
            if (TextUtils.isEmpty(contentType)) {
                contentType = context.getContentResolver().getType(resUri);
                if (contentType == null) {
                    // The URI is lowercased first, so "IMG.PNG" and "img.png" both resolve through
                    // the "png" extension.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(resUri.toString().toLowerCase());
                    if (fileExtension != null) {
                        contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                    }
                }
            }
            context.grantUriPermission(context.getPackageName(), resUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // openInputStream throws for a URI it cannot open, so reaching here means the stream
            // was opened.
            return new ResourceStream(context.getContentResolver().openInputStream(resUri), contentType);
        } catch (Exception ex) {
            Log.e("ResourceUtils", "Failed to open resource input stream", ex);
        }
        // Reached only after an exception has been logged.
        return null;
    }
}
