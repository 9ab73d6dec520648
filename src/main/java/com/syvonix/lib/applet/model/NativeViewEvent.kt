/*
 * Describes a native view event by its name, view id and detail map.
 */
package com.syvonix.lib.applet.model

internal data class NativeViewEvent(
        val eventName: String,
        val nativeViewId: String,
        val detail: Map<String, Any?>
)
