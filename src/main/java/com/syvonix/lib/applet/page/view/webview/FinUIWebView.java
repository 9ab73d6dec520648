/*
 * Adds left-edge swipe capture to FinWebView. When a gesture starts at the screen's left edge
 * while a SwipeListener is set, every event of that gesture is consumed here and never reaches the
 * web content. isSwiping carries that decision from ACTION_DOWN through the later MOVE, UP and
 * CANCEL events.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FinUIWebView extends FinWebView {



    public SwipeListener swipeListener;
    /**
     * Reset on every ACTION_DOWN, so each gesture is judged only by where it started.
     */
    public boolean isSwiping;

    public FinUIWebView(Context context) {
        super(context);
        isSwiping = false;
    }

    public FinUIWebView(Context context,AttributeSet attrs) {
        super(context,attrs);
        isSwiping = false;
    }

    // A touch starting within 50 px of the left edge is consumed as a swipe while a listener is set
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSwiping = false;
                // getRawX is in screen pixels, not view coordinates. For example, a down at rawX
                // 30 with a listener set is swallowed, while the same touch with no listener, or
                // any touch at rawX 80, goes to the page.
                if(event.getRawX() > 50){

                }else if(swipeListener != null){
                    isSwiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isSwiping){
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isSwiping){
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public String tag() {
        return "FinUIWebView";
    }

    public void setSwipeListener(SwipeListener listener){
        swipeListener = listener;
    }


    /**
     * Returns the object's hash code, so two views share an id only if their hash codes collide.
     */
    public int getViewId() {
        return hashCode();
    }

    /**
     * Declares no methods, so dispatchTouchEvent only checks whether one is set.
     */
    public interface SwipeListener{

    }
}
