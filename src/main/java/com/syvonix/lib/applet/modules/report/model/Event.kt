/*
 * Defines a generic report event, its type and display-name constants, and conversion to and from
 * the stored ReportEvent entity. toEvent parses the entity's JSON payload string with one shared
 * Gson, choosing the target class by event type. toReportEvent goes the other way and serializes
 * the payload unless it is already a String.
 */
package com.syvonix.lib.applet.modules.report.model

import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.modules.ext.orZero

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.UUID

/**
 * toEvent switches on these values to choose the payload class.
 */
const val REPORT_EVENT_TYPE_APPLET_START: String = "applet_start";
const val REPORT_EVENT_TYPE_APPLET_START_FAIL: String = "start_fail";
const val REPORT_EVENT_TYPE_PAGE_SHOW: String = "page_show";
const val REPORT_EVENT_TYPE_PAGE_HIDE: String = "page_hide";
const val REPORT_EVENT_TYPE_SANDBOX_CRASH: String = "sandbox_crash";
const val REPORT_EVENT_TYPE_ACCESS_EXCEPTION: String = "access_exception";

/**
 * Display names, matched by position with the types above; the page event classes take event_name
 * from these.
 */
const val REPORT_EVENT_NAME_APPLET_START: String = "小程序启动";
const val REPORT_EVENT_NAME_APPLET_START_FAIL: String = "启动失败";
const val REPORT_EVENT_NAME_PAGE_SHOW: String = "页面显示";
const val REPORT_EVENT_NAME_PAGE_HIDE: String = "页面关闭";
const val REPORT_EVENT_NAME_SANDBOX_CRASH: String = "安全沙箱崩溃";
const val REPORT_EVENT_NAME_ACCESS_EXCEPTION: String = "无法访问业务内容";

/**
 * The out variance lets an Event<EventPayload> subclass be put where an Event<Any> is expected, as
 * in PrivateReportRecord.events.
 */
open class Event<out Payload>(
    /**
     * 事件类型
     */
    open val event_type: String,
    /**
     * 事件名
     */
    open val event_name: String,
    /**
     * 事件发生时间
     */
    open val timestamp: Long,
    /**
     * AppId
     */
    open val applet_id: String,
    /**
     * 版本
     */
    open val applet_ver: String,
    /**
     * 版本信息扩展
     */
    open val applet_sequence: Int,
    /**
     * 是否灰度版本
     */
    open val is_gray: Boolean,
    /**
     * 不定长的信息主体
     */
    open val payload: Payload
)

private val gson = Gson()

/**
 * A null applet id or version becomes an empty string, and a page_show row yields a
 * PageShowEventPayload.
 */
internal fun ReportEvent.toEvent(): Event<Any> {
    return Event(
        eventType,
        eventName,
        timestamp,
        appletId ?: "",
        appletVersion ?: "",
        (appletSequence).orZero().toInt(),
        isGray,
        gson.fromJson(payload, when (eventType) {
            // Only these three types get a concrete payload class; start_fail, sandbox_crash,
            // access_exception and unknown types fall back to JsonObject.
            REPORT_EVENT_TYPE_APPLET_START -> {
                AppletStartEventPayload::class.java
            }
            REPORT_EVENT_TYPE_PAGE_SHOW -> {
                PageShowEventPayload::class.java
            }
            REPORT_EVENT_TYPE_PAGE_HIDE -> {
                PageHideEventPayload::class.java
            }
            else -> JsonObject::class.java
        })
    )
}

/**
 * Each call makes a new UUID, so converting one Event twice gives two rows with different ids. A
 * String payload such as {} is stored as given rather than being quoted again by Gson.
 */
internal fun <Payload> Event<Payload>.toReportEvent(): ReportEvent {
    return ReportEvent(
        UUID.randomUUID().toString(),
        event_type,
        event_name,
        timestamp,
        applet_id,
        applet_ver,
        applet_sequence,
        is_gray,
        if (payload is String) payload as String else gson.toJson(payload)
    )
}
