package com.syvonix.lib.applet.modules.report.model

/**
 * 事件信息主体的基类
 */
open class EventPayload
