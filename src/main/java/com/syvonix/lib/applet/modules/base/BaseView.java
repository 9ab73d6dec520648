package com.syvonix.lib.applet.modules.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that can be swiped back: a drag that starts within 50 px of the screen's left edge (the
 * band FinUIWebView leaves to it) moves the content view to the right and shows the page below
 * (the previous child of the same parent). Released past a third of the width, the content leaves
 * the screen and every PageLifecycle is told; otherwise it slides back.
 */
public class BaseView extends FrameLayout {

    private static final int EDGE_SIZE = 50;

    private final List<PageLifecycle> lifecycles = new ArrayList<>();
    private View contentView;
    private boolean dragging;
    private float downX;

    public BaseView(Context context) {
        super(context);
    }

    /**
     * The view the swipe moves; it is already a child of this view.
     */
    public void setContentView(View view) {
        contentView = view;
    }

    public void addPageLifecycle(PageLifecycle lifecycle) {
        lifecycles.add(lifecycle);
    }

    public void removePageLifecycle(PageLifecycle lifecycle) {
        lifecycles.remove(lifecycle);
    }

    /**
     * Only the page shown can be swiped.
     */
    public boolean canSwipeBack() {
        return contentView != null && isPageVisible();
    }

    public boolean isPageVisible() {
        return isShown();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getRawX() <= EDGE_SIZE && canSwipeBack()) {
            dragging = true;
            downX = ev.getRawX();
            showPageBelow(true);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Touches no child takes end here, so they never reach the pages below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return true;
        }
        float offset = Math.max(0, event.getRawX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getAction() == MotionEvent.ACTION_UP && offset > getWidth() / 3f) {
                    contentView.animate().translationX(getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            onSwipedBack();
                        }
                    }).start();
                } else {
                    contentView.animate().translationX(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            showPageBelow(false);
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The lifecycles usually remove this page; if it stays, it comes back into place.
     */
    private void onSwipedBack() {
        for (PageLifecycle lifecycle : new ArrayList<>(lifecycles)) {
            lifecycle.onSwipeBack();
        }
        contentView.setTranslationX(0);
        if (getParent() != null) {
            showPageBelow(false);
        }
    }

    private void showPageBelow(boolean show) {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int index = parent.indexOfChild(this);
        if (index > 0) {
            parent.getChildAt(index - 1).setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
