package com.syvonix.lib.applet.modules.report.model

/**
 * 扩展信息，上报时为空对象
 */
class ExtendInfo
