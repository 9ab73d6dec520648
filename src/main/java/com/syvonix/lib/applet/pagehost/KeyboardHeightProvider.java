package com.syvonix.lib.applet.pagehost;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.statusbar.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the soft keyboard height with an invisible popup window
 * and reports it to the registered listeners.
 */
public class KeyboardHeightProvider extends PopupWindow {

    public Activity activity;
    public View rootView;
    public View contentView;
    public List<InputListener> listeners = new ArrayList<>();
    public int lastVisibleBottom = 0;
    public int portraitKeyboardHeight = 0;
    public int landscapeKeyboardHeight = 0;
    public int displayHeight;
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Construct a new KeyboardHeightProvider
     *
     * @param activity The parent activity
     */
    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflator = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflator.inflate(R.layout.fin_applet_popup_window, null, false);
        setContentView(contentView);

        // With ADJUST_RESIZE and INPUT_METHOD_NEEDED the popup is resized when the keyboard opens,
        // so its visible frame shrinks by the keyboard height.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        rootView = activity.findViewById(android.R.id.content);

        // Zero width leaves nothing to see or touch. Full height lets the popup's window follow
        // the keyboard, and that window is what gets measured.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Used only for the quarter threshold. For example, 1920 + 80 = 2000 gives a threshold of
        // 500 pixels.
        this.displayHeight = DisplayUtils.getScreenHeight(activity) + DisplayUtils.getStatusBarHeight(activity);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FinAppTrace.d(TAG,"onGlobalLayout");
                if (contentView != null) {
                    handleGlobalLayout();
                }
            }
        });
    }

    private static final String TAG = "KeyboardHeightProvider";

    /**
     * @param listener The callback listener.
     */
    public void addListener(InputListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes all the listeners and dismisses the popup.
     */
    public void release() {
        this.listeners.clear();

        dismiss();
    }

    /**
     * Shows the popup once the root view is attached to a window.
     */
    public void show() {
        // showAtLocation needs the root view to hold a window token. The isShowing check keeps
        // repeated calls from adding the popup twice.
        if (!isShowing() && rootView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleGlobalLayout() {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        int visibleBottom = rect.bottom;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            lastVisibleBottom = 0;
        }

        // lastVisibleBottom is the baseline with the keyboard closed. It starts at 0 and is reset to
        // 0 on an orientation change, so the next layout gives a negative height and sets the
        // baseline. With a baseline of 2000 and a
        // bottom of 1200, 800 > 500 reports an open keyboard.
        int keyboardHeight = lastVisibleBottom - visibleBottom;
        FinAppTrace.d(TAG, "handleOnGlobalLayout : " + lastVisibleBottom + " & " + visibleBottom + " & " + keyboardHeight);
        // A shrink of more than a quarter of the display height counts as an open keyboard
        if (keyboardHeight > displayHeight / 4) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitKeyboardHeight = keyboardHeight;
                dispatchKeyboardHeight(portraitKeyboardHeight, orientation);
            } else {
                landscapeKeyboardHeight = keyboardHeight;
                dispatchKeyboardHeight(landscapeKeyboardHeight, orientation);
            }
        } else {
            // The baseline only moves on small or negative changes, never while the keyboard is
            // open. When the bottom returns exactly to the baseline, 0 is reported as closed.
            // Other small changes are not reported.
            lastVisibleBottom = visibleBottom;
            if (keyboardHeight == 0) {
                dispatchKeyboardHeight(0, orientation);
            }
        }
    }

    private void dispatchKeyboardHeight(int keyboardHeight, int orientation) {
        if (listeners.isEmpty()) {
            return;
        }
        for (InputListener listener : listeners) {
            listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }
}
