package com.syvonix.lib.applet.pagehost;

/**
 * Told by KeyboardHeightProvider when the soft keyboard opens, closes or changes height.
 */
public interface InputListener {

    /**
     * @param height      keyboard height in pixels; 0 when the keyboard has closed
     * @param orientation the Configuration.ORIENTATION_* value the height was measured in
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
