package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.WebView;

public class ScrollUpLayout extends SwipeRefreshLayout {
    public ScrollUpLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canChildScrollUp() {
        View view = getChildAt(0);
        // When the first child is a WebView, the answer comes from its own first child. Any
        // non-zero scroll offset counts as able to scroll up, and every other case falls back to
        // the parent.
        if (view instanceof WebView) {
            WebView scrollView = (WebView) view;
            View root = scrollView.getChildAt(0);
            if (root != null) {
                return root.getScrollY() != 0;
            }
        }
        return super.canChildScrollUp();
    }
}
