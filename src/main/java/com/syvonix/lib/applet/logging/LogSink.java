/*
 * Contract for a log destination that can be flushed, closed and reset.
 */
package com.syvonix.lib.applet.logging;

public interface LogSink {
    void flush();

    void close();

    void reset();
}
