package com.syvonix.lib.applet.image.target;

import android.graphics.drawable.Drawable;

/**
 * Drawable 类型的 target
 *
 */
public interface DrawableTarget extends LoadTarget<Drawable> {
}
