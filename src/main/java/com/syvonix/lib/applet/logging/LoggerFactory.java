/*
 * Chooses between two Logger implementations by a debug flag: one that writes to Logcat and one
 * that discards everything. The Logcat logger tags each entry with a method name taken from the
 * current call stack. It passes the message through String.format only when arguments are given.
 */
package com.syvonix.lib.applet.logging;

import android.util.Log;

public class LoggerFactory {
    /**
     * True gives the Logcat logger and false gives the no-op one; each call returns a new
     * instance.
     */
    public static Logger create(boolean debug) {
        if (debug) {
            return new LoggerFactory.LogcatLogger();
        } else {
            return new LoggerFactory.NoOpLogger();
        }
    }

    /**
     * Every method does nothing, but callers still build their arguments before calling.
     */
    public static class NoOpLogger implements Logger {

        @Override
        public void info(String message, Object... params) {
            // Ignore
        }


        @Override
        public void logException(Throwable throwable, String format, Object... params) {
            // Ignore
        }

        @Override
        public void warn(String message, Object... params) {
            // Ignore
        }

        @Override
        public void debug(String message, Object... params) {
            // Ignore
        }

        @Override
        public void logError(String message, Object... params) {
            // Ignore
        }
    }

    public static class LogcatLogger implements Logger {
        public LogcatLogger() {
        }

        @Override
        public void info(String message, Object... params) {
            Log.i(callerMethodName(), formatMessage(message, params));
        }

        private String callerMethodName() {
            // The log tag is the name of a method further up the call stack.
            StackTraceElement[] elems = new Exception().getStackTrace();
            // Index 0 is this method, 1 is the Logger method such as info, 2 is the code that
            // logged, and 3 is whatever called that code, so the tag names the caller's caller.
            return elems[3].getMethodName();
        }

        private String formatMessage(String message, Object... params) {
            // With no arguments the message is logged verbatim, so a stray percent sign is
            // harmless; with arguments it is a format string, so info("took %d ms", 5) logs "took
            // 5 ms" and a mismatched format makes String.format throw.
            if (params.length == 0) {
                return message;
            } else {
                return String.format(message, params);
            }
        }

        @Override
        public void logException(Throwable throwable, String message, Object... params) {
            // The throwable goes to Log.e, so its stack trace is written to Logcat along with the
            // message.
            Log.e(callerMethodName(), formatMessage(message, params), throwable);
        }

        @Override
        public void warn(String message, Object... params) {
            Log.w(callerMethodName(), formatMessage(message, params));
        }

        @Override
        public void debug(String message, Object... params) {
            Log.d(callerMethodName(), formatMessage(message, params));
        }

        @Override
        public void logError(String message, Object... params) {
            Log.e(callerMethodName(), formatMessage(message, params));
        }
    }
}
