// Stand-in for Anko (org.jetbrains.anko:anko-commons), which no registry serves: the dp
// conversions of its Dimensions.kt (facade DimensionsKt), only the members this SDK calls.
package org.jetbrains.anko

import android.content.Context
import android.view.View

/** [value] dp in pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** [value] dp in pixels. */
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

/** [value] dp in pixels, by the view's context. */
fun View.dip(value: Int): Int = context.dip(value)

/** [px] pixels in dp. */
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density
