/*
 * Levelled logging contract; each method takes a message and optional format arguments, and
 * logException also takes a throwable.
 */
package com.syvonix.lib.applet.logging;

public interface Logger {
    void info(String message, Object... params);

    void logException(Throwable throwable, String format, Object... params);

    void warn(String message, Object... params);

    void debug(String message, Object... params);

    void logError(String message, Object... params);
}
