package com.syvonix.lib.applet.anim

import com.syvonix.lib.applet.R

/**
 * The transition an applet activity is opened with (enterAnim/exitAnim, as given to
 * overridePendingTransition); reverse() is the transition used to leave it again.
 */
enum class Anim(val enterAnim: Int, val exitAnim: Int) {
    SlideFromRightToLeft(R.anim.fin_applet_slide_in_right, R.anim.fin_applet_slide_out_left),
    SlideFromLeftToRight(android.R.anim.slide_in_left, android.R.anim.slide_out_right),
    NoneAnim(0, 0);

    fun reverse(): Anim = when (this) {
        SlideFromRightToLeft -> SlideFromLeftToRight
        SlideFromLeftToRight -> SlideFromRightToLeft
        NoneAnim -> NoneAnim
    }
}

private var transitionAnim = Anim.SlideFromRightToLeft

/**
 * Set by the host through IAppletApiManager.setActivityTransitionAnim (main process); the applet
 * processes get it through the AIDL server.
 */
val activityTransitionAnim: Anim
    get() = transitionAnim

fun setActivityTransitionAnim(anim: Anim) {
    transitionAnim = anim
}
