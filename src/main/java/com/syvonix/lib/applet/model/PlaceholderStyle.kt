/*
 * Holds the font size, font weight and color for a placeholder style.
 */
package com.syvonix.lib.applet.model

data class PlaceholderStyle(
        val fontSize: Float,
        val fontWeight: String,
        val color: String
)
