package com.syvonix.lib.applet.rest.model

/**
 * 请求的扩展信息，上报时为空对象
 */
class Exp
