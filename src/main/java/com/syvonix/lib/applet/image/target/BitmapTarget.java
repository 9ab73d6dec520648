package com.syvonix.lib.applet.image.target;

import android.graphics.Bitmap;

/**
 * Bitmap 类型的 target
 *
 */
public interface BitmapTarget extends LoadTarget<Bitmap> {
}
