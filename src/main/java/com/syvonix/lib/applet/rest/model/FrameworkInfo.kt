/*
 * Holds framework SDK version and download details, with every field defaulted and sequence set to
 * -1.
 */
package com.syvonix.lib.applet.rest.model

data class FrameworkInfo (
    val sdkVer: String = "",
    val sdkPlat: String = "",
    val version: String = "",
    val downUrl: String = "",
    val sequence: Int = -1
)
