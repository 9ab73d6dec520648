/*
 * Carries the id of the native view that should be hidden.
 */
package com.syvonix.lib.applet.model

internal data class HideNativeViewParams(
        val nativeViewId: String
)
