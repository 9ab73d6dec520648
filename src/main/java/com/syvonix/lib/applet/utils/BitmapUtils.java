/*
 * Small bitmap helpers: render a WebView into a new bitmap, decode an image file into a bitmap if
 * it exists, and wrap a bitmap as a resource-backed drawable. The missing-input cases return null.
 */
package com.syvonix.lib.applet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class BitmapUtils {

    public static Bitmap captureView(WebView view, boolean force) {
        // The bitmap is sized from the measured width and height, so the view must already be
        // measured with non-zero size; Bitmap.createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(view.getContext(), android.R.color.transparent));
        // With force set, the WebView's captured picture is drawn. Otherwise the view draws itself
        // through its normal draw pass.
        if (force) {
            view.capturePicture().draw(canvas);
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
        if (file == null || !file.exists()) {
            return null;
        } else {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        } else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }
}
