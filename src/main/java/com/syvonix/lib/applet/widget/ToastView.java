/*
 * Shows a toast-style overlay with a title, an optional icon or loading spinner and an optional
 * touch mask, all configured from a JSON string. show parses the options, fills in the text, and
 * sets the mask and the icon through setImage and adjustLayout. It then schedules hideRunnable on
 * the handler unless the toast is loading. The same hideRunnable instance is both posted and
 * removed, so cancelHide, hide and detaching from the window each drop a pending auto-hide.
 * currentIcon lets an image that finishes loading late be discarded when the icon has changed in
 * the meantime.
 */
package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.image.target.BitmapTarget;
import com.syvonix.lib.applet.image.target.ImageLoader;

import org.jetbrains.anko.DimensionsKt;
import org.json.JSONObject;

public class ToastView extends LinearLayout {

    private static final String TAG = "ToastView";
    public LinearLayout toastLayout;
    public ProgressBar progressBar;
    public ImageView imageView;
    public TextView textView;
    /**
     * Created in init with the no-argument constructor, so it posts to the looper of the thread
     * that built the view.
     */
    public Handler handler;
    /**
     * The last value passed to setImage; an asynchronously loaded bitmap is compared against it
     * before being shown.
     */
    private String currentIcon;
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public ToastView(Context context) {
        super(context);
        init(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        setVisibility(GONE);

        // Inflates into this view itself; the findViewById calls below depend on these ids
        // existing in that layout.
        inflate(context, R.layout.fin_applet_toast_view, this);

        toastLayout = findViewById(R.id.toast_layout);
        imageView = findViewById(R.id.toast_image);
        progressBar = findViewById(R.id.toast_loading);
        textView = findViewById(R.id.toast_text);

        handler = new Handler();
    }

    /**
     * With an image, the box gets the fixed dip(this, 120) height and the text gets a top margin.
     * Without one, the box wraps its text.
     */
    private void adjustLayout(boolean hasImage) {
        ViewGroup.LayoutParams layoutParams = toastLayout.getLayoutParams();
        // The cast needs the text view's parent in the inflated layout to be a LinearLayout.
        LayoutParams textViewParams = (LayoutParams) textView.getLayoutParams();
        if (hasImage) {
            layoutParams.height = DimensionsKt.dip(ToastView.this, 120);
            textViewParams.topMargin = DimensionsKt.dip(ToastView.this, 10);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textViewParams.topMargin = DimensionsKt.dip(ToastView.this, 0);
        }
    }

    private void setImage(final String icon) {
        currentIcon = icon;
        // The keywords success, error, loading and none select built-in states, and empty means no
        // image. Any other value is handed to ImageLoader as the source to load.
        if (!TextUtils.isEmpty(icon)) {
            if ("success".equals(icon)) {
                progressBar.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(R.drawable.fin_applet_toast_success);
                adjustLayout(true);
            } else if ("error".equals(icon)) {
                progressBar.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(R.drawable.fin_applet_toast_error);
                adjustLayout(true);
            } else if ("loading".equals(icon)) {
                progressBar.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
                adjustLayout(true);
            } else if ("none".equals(icon)) {
                progressBar.setVisibility(GONE);
                imageView.setVisibility(GONE);
                adjustLayout(false);
            } else {
                progressBar.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                ImageLoader.get(getContext()).load(icon, new BitmapTarget() {

                    @Override
                    public void onLoadSuccess(final Bitmap bitmap) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the bitmap if setImage was called with a different icon
                                // while it was loading.
                                if (icon.equals(currentIcon)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailure() {

                    }
                });
                adjustLayout(true);
            }
        } else {
            progressBar.setVisibility(GONE);
            imageView.setVisibility(GONE);
            adjustLayout(false);
        }
    }

    private void setMask(boolean mask) {
        if (mask) {
            // Consuming every touch keeps touches on the toast's area from reaching views behind
            // it while the mask is on.
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            this.setOnTouchListener(null);
        }
    }

    public void cancelHide() {
        if (handler != null)
            handler.removeCallbacks(hideRunnable);
    }

    public void show(boolean isLoading, String json) {
        // Cancels the previous toast's pending hide so it cannot close this one early.
        cancelHide();
        String title = null;
        String icon = null;
        String image = null;
        long duration = 1500;
        boolean mask = false;
        // If json cannot be parsed, the fields keep their defaults: null title, icon and image,
        // 1500 ms and no mask. Missing keys give empty strings from optString.
        try {
            JSONObject object = new JSONObject(json);
            title = object.optString("title");
            icon = object.optString("icon");
            image = object.optString("image");
            duration = object.optLong("duration", 1500);
            mask = object.optBoolean("mask", false);
        } catch (Exception e) {
            FinAppTrace.e(TAG, e.getMessage());
        }
        textView.setText(title);
        setMask(mask);
        // Loading toasts are never scheduled to hide; they stay until hide is called or another
        // show replaces them.
        if (isLoading) {
            setImage("loading");
        } else {
            // image takes precedence over icon; for example {"icon":"success","image":"a.png"}
            // loads a.png.
            if (!TextUtils.isEmpty(image)) {
                setImage(image);
            } else {
                setImage(icon);
            }
            handler.postDelayed(hideRunnable, duration);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        cancelHide();
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the pending hide here stops the handler from running it after the view has left
        // the window.
        cancelHide();
        super.onDetachedFromWindow();
    }

}
