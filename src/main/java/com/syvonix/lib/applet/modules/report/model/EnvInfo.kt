package com.syvonix.lib.applet.modules.report.model

/**
 * 环境信息
 */
data class EnvInfo(
    val domain: String
)
