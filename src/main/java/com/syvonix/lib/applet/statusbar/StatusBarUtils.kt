/*
 * Adjusts how an Activity's window draws the status bar: transparent, fullscreen, shown, hidden or
 * tinted. On API 21 and above a colour is applied through window.statusBarColor. Below that, the
 * window is made translucent and a view with the id fake_status_bar_view, sized to the status bar,
 * is added to the decor view to paint the colour; setRootView then pads the content children so
 * they sit below it. Several functions assign systemUiVisibility outright, so each call replaces
 * the flags left by the one before.
 */
@file:JvmName("StatusBarUtils")

package com.syvonix.lib.applet.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.utils.ColorUtils

fun Activity.setStatusBarTransparent() {
    val window = this.window ?: return
    val decorView = window.decorView
    // The translucent flags are cleared because they would override the bar colours, and
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets statusBarColor and navigationBarColor take
    // effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        // 底部输入法不设置透明
        window.navigationBarColor = Color.WHITE
        // On API 23 and above, LIGHT_STATUS_BAR gives dark icons over the transparent bar and the
        // cutout mode is also enabled; older versions get no dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            enableDisplayCutout()
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

fun Activity.enableDisplayCutout() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return
    }
    val window = this.window ?: return
    val lp = window.attributes ?: return
    // SHORT_EDGES lets the window extend into a display cutout on the short edges; the attributes
    // are assigned back because the change applies only once set on the window.
    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    window.attributes = lp
}

fun Activity.switchToFullScreen(position: Int) {
    val window = this.window ?: return
    val decorView = window.decorView
    enableDisplayCutout()
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

fun Activity.showStatusBar() {
    val window = this.window
    val decorView = window.decorView

    // SYSTEM_UI_FLAG_VISIBLE is zero, so this also clears any fullscreen, layout or light-status
    // flags set earlier.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

fun Activity.hideStatusBar() {
    val window = this.window
    val decorView = window.decorView

    decorView.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_FULLSCREEN
    )
}

fun Activity.createStatusBarView(color: Int, alpha: Int): View {
    // 绘制一个和状态栏一样高的矩形
    val statusBarView = View(this)
    val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        DisplayUtils.getStatusBarHeight(this)
    )
    statusBarView.layoutParams = lp
    statusBarView.setBackgroundColor(ColorUtils.mixColor(color, alpha))
    // The id lets the pre-Lollipop branch of setStatusBarColor find and reuse this view instead of
    // adding another.
    statusBarView.id = R.id.fake_status_bar_view
    return statusBarView
}

fun Activity.setRootView() {
    val parent = findViewById<ViewGroup>(android.R.id.content)
    if (parent != null) {
        val childCount = parent.childCount
        if (childCount < 1) {
            return
        }
        for (i in 0 until childCount) {
            val childView = parent.getChildAt(i)
            if (childView is ViewGroup) {
                // fitsSystemWindows pads each direct ViewGroup child by the system insets so it
                // sits below the translucent bar, and clipToPadding keeps its drawing inside that
                // padding.
                childView.fitsSystemWindows = true
                childView.clipToPadding = true
            }
        }
    }
}

/**
 * 设置状态栏颜色
 *
 * @receiver 需要被设置状态栏颜色的activity
 * @param color    状态栏颜色值
 */
fun Activity.setStatusBarColor(color: Int) {
    setStatusBarColor(color, 0)
}

fun Activity.setStatusBarColor(color: Int, alpha: Int) {
    val window = this.window ?: return
    val contentView = window.decorView as ViewGroup
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ColorUtils.mixColor(color, alpha)
        // Icon colour is chosen from the raw colour, not the alpha-mixed one; for example, a light
        // colour on API 22 takes the else branch, so the icons stay light.
        if (ColorUtils.isLightColor(color) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 动感模式深色字体
            contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        var fakeStatusBarView: View? = contentView.findViewById(R.id.fake_status_bar_view)
        if (fakeStatusBarView != null) {
            if (fakeStatusBarView.visibility == View.GONE) {
                fakeStatusBarView.visibility = View.VISIBLE
            }
            fakeStatusBarView.setBackgroundColor(ColorUtils.mixColor(color, alpha))
        } else {
            fakeStatusBarView = createStatusBarView(color, alpha)
            contentView.addView(fakeStatusBarView)
        }

        // 设置属性
        setRootView()
    }
}
