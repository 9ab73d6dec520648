/*
 * Single key/value config entry; value is typed Any and accepts any object.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionConfig(
    val key: String,
    val value: Any
)
