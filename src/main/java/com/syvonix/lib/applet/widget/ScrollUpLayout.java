package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.view.View;

import c.s.a.e_2;

import d.c.a.b.a0;

public class ScrollUpLayout extends e_2 {
    public ScrollUpLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canChildScrollUp() {
        View view = getChildAt(0);
        // When the first child is an a0, the answer comes from that a0's own first child. Any
        // non-zero scroll offset counts as able to scroll up, and every other case falls back to
        // the parent.
        if (view instanceof a0) {
            a0 scrollView = (a0) view;
            View root = scrollView.getChildAt(0);
            if (root != null) {
                return root.getScrollY() != 0;
            }
        }
        return super.canChildScrollUp();
    }
}
