/*
 * Holds the width, height, left and top of a native view, each nullable.
 */
package com.syvonix.lib.applet.model

data class NativeViewStyle(
        val width: Float?,
        val height: Float?,
        val left: Float?,
        val top: Float?
)
