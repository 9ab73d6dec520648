/*
 * An immutable report event that carries applet identity, an event name and type, a timestamp, a
 * sequence number, a gray flag and a generic payload. The constructor sets every value once, and
 * plain getters read them back.
 */
package com.syvonix.lib.applet.modules.report.model;

import kotlin.jvm.internal.Intrinsics;

public class Event<Payload> {
    public final String event_type;
    public final String event_name;
    public final long timestamp;
    public final String applet_id;
    public final String applet_ver;
    public final int applet_sequence;
    public final boolean is_gray;
    /**
     * Payload is the only reference field with no null check, so an event may carry a null
     * payload.
     */
    public final Payload payload;

    /**
     * The four String arguments event_type, event_name, applet_id and applet_ver are checked
     * before any field is set. A null in any of them makes Intrinsics.checkParameterIsNotNull
     * throw, and no event is built.
     */
    public Event(String event_type, String event_name, long timestamp, String applet_id, String applet_ver, int applet_sequence, boolean is_gray, Payload payload) {
        if (event_type == null) {
            Intrinsics.checkParameterIsNotNull(event_type, "event_type");
        }
        if (event_name == null) {
            Intrinsics.checkParameterIsNotNull(event_name, "event_name");
        }
        if (applet_id == null) {
            Intrinsics.checkParameterIsNotNull(applet_id, "applet_id");
        }
        if (applet_ver == null) {
            Intrinsics.checkParameterIsNotNull(applet_ver, "applet_ver");
        }
        this.event_type = event_type;
        this.event_name = event_name;
        this.timestamp = timestamp;
        this.applet_id = applet_id;
        this.applet_ver = applet_ver;
        this.applet_sequence = applet_sequence;
        this.is_gray = is_gray;
        this.payload = payload;
    }

    public String getEvent_type() {
        return this.event_type;
    }

    public String getEvent_name() {
        return this.event_name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getApplet_id() {
        return this.applet_id;
    }

    public String getApplet_ver() {
        return this.applet_ver;
    }

    public int getApplet_sequence() {
        return this.applet_sequence;
    }

    public boolean is_gray() {
        return this.is_gray;
    }

    public Payload getPayload() {
        return this.payload;
    }
}
