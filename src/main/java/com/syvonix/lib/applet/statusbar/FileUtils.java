/*
 * Reads a file into memory and returns its contents as Base64 text, or null when opening or
 * reading fails.
 */
package com.syvonix.lib.applet.statusbar;

import android.util.Base64;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class FileUtils {
    public static final String toBase64(File file) {
        Intrinsics.checkParameterIsNotNull(file, "$this$toBase64");
        FileInputStream is = null;
        byte[] buffer;
        String base64 = null;

        try {
            is = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read, whose returned count
            // is passed on to the encoder.
            buffer = new byte[is.available()];
            int len = is.read(buffer);
            base64 = Base64.encodeToString(buffer, Base64.DEFAULT, len, Base64.DEFAULT);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return base64;
    }
}
