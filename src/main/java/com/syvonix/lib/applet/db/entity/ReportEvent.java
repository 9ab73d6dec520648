/*
 * Plain data holder for one reported event tied to an applet, with public fields plus getters and
 * setters, and ReportEventDao reads and writes it through those accessors. The full constructor's
 * parameter order matches the table's column order.
 */
package com.syvonix.lib.applet.db.entity;

/**
 * The no-argument constructor leaves Strings null, numbers 0 and isGray false.
 */
public class ReportEvent {
    public String id;
    public String eventType;
    public String eventName;
    public long timestamp;
    public String appletId;
    public String appletVersion;
    public int appletSequence;
    public boolean isGray;
    public String payload;

    public ReportEvent() {
    }

    /**
     * Parameters follow the column order of the ReportEvent table, and ReportEventDao.readEntity
     * passes values in this order by position, so reordering them would put values into the wrong
     * fields.
     */
    public ReportEvent(String id, String eventType, String eventName, long timestamp, String appletId, String appletVersion, int appletSequence, boolean isGray, String payload) {
        this.id = id;
        this.eventType = eventType;
        this.eventName = eventName;
        this.timestamp = timestamp;
        this.appletId = appletId;
        this.appletVersion = appletVersion;
        this.appletSequence = appletSequence;
        this.isGray = isGray;
        this.payload = payload;
    }

    public String getAppletId() {
        return this.appletId;
    }

    public int getAppletSequence() {
        return this.appletSequence;
    }

    public String getAppletVersion() {
        return this.appletVersion;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Named getIsGray instead of isGray, and ReportEventDao calls it by this name when binding.
     */
    public boolean getIsGray() {
        return this.isGray;
    }

    public String getPayload() {
        return this.payload;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    public void setAppletSequence(int appletSequence) {
        this.appletSequence = appletSequence;
    }

    public void setAppletVersion(String appletVersion) {
        this.appletVersion = appletVersion;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsGray(boolean isGray) {
        this.isGray = isGray;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Prints every field, including the full payload, with Strings in single quotes and null
     * printed as null.
     */
    @Override
    public String toString() {
        return "ReportEvent{" +
                "id='" + id + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventName='" + eventName + '\'' +
                ", timestamp=" + timestamp +
                ", appletId='" + appletId + '\'' +
                ", appletVersion='" + appletVersion + '\'' +
                ", appletSequence=" + appletSequence +
                ", isGray=" + isGray +
                ", payload='" + payload + '\'' +
                '}';
    }

}
