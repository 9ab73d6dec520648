package com.syvonix.lib.applet.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, skipping null ones; an IOException from one does not stop the others.
 */
public final class IoUtils {
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
