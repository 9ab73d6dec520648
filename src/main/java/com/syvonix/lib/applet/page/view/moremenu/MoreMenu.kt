/*
 * Provides an overlay panel for an applet page. It shows the applet's avatar and title, a row of
 * built-in actions, a row of items registered by the host app, an about entry and a cancel button.
 * toggle is the entry point: opening first refreshes both rows and then runs a content animation
 * together with a background color fade, and closing plays them in reverse. Clicks on the three
 * built-in ids are handled here, and any other id is passed to the host through the AIDL server
 * API. A MoreMenuListener must be set before the first toggle, and the view must sit inside a
 * FinAppHomeActivity, because its context is cast to that type throughout.
 */
package com.syvonix.lib.applet.page.view.moremenu

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.device.Singletons
import com.syvonix.lib.applet.statusbar.DisplayUtils
import com.syvonix.lib.applet.ipc.ApiCallback
import com.syvonix.lib.applet.main.AppDataSource
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity
import com.syvonix.lib.applet.utils.PackageUtils
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.ValueCallback
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class MoreMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by the show and hide animation listeners so that toggle ignores taps while either
     * animation is running.
     */
    private var isAnimating = false
    /**
     * This is lateinit. If nothing has called setMoreMenuListener, opening the menu or handling a
     * click throws when this is first read.
     */
    private lateinit var moreMenuListener: MoreMenuListener
    /**
     * The panel is closed before the action runs. Forwarding, back to home and feedback are
     * handled locally, and every other id, including ids from the registered row, falls through to
     * the host.
     */
    private fun handleMenuItemClick(menuItem: MoreMenuItem) {
        toggle()
        // The context must be a FinAppHomeActivity, or this cast throws ClassCastException.
        val finAppHomeActivity = context as FinAppHomeActivity
        val info = finAppHomeActivity.appInfo
        when (menuItem.id) {
            R.id.fin_applet_more_menu_item_forward -> {
                // Missing title, description, thumbnail or path are sent as empty strings. "from"
                // is set to "menu" so the page service can tell this share apart from other
                // triggers.
                val params = JSONObject()
                params.put("title", info.appTitle ?: "")
                params.put("desc", info.appDescription ?: "")
                params.put("imageUrl", info.appThumbnail ?: "")
                params.put("path", moreMenuListener.getPath() ?: "")
                params.put("from", "menu")
                val webViewUrl = moreMenuListener.getWebViewUrl()
                // The webViewUrl key is added only when the listener returns a non-empty URL.
                if (!webViewUrl.isNullOrEmpty()) {
                    params.put("webViewUrl", webViewUrl)
                }
                finAppHomeActivity.dispatchToService(
                    "onShareAppMessage",
                    params.toString(), moreMenuListener.getWebViewId(), null
                )
            }
            R.id.fin_applet_more_menu_item_back_to_home -> {
                finAppHomeActivity.backToHome()
            }
            R.id.fin_applet_more_menu_item_feedback_and_complaint -> {
                // The feedback page is built from the configured API base plus a query string
                // describing the app, the host and the device. The values are put in as they are,
                // without URL encoding.
                val apiUrl = AppDataSource.finAppConfig.apiUrl
                val bindName = PackageUtils.getAppName(context)
                val appVersion = info.appVersion
                val systemVersion = Singletons.getAndroidSystemVersion()
                val deviceBrand = Build.BRAND
                val deviceModel = Build.MODEL
                // This takes the last path segment of the avatar URL. If appAvatar is null, the
                // string template writes the text "null" for appLogo.
                val iconMd5 = info.appAvatar?.substringAfterLast("/")
                val url = "$apiUrl/mop/scattered-page/#/feedback" +
                        "?appId=$appId" +
                        "&appName=${info.appTitle}" +
                        "&bindName=${bindName}" +
                        "&appVersion=${appVersion}" +
                        "&sdkVersion=2.12.39" +
                        "&sysType=${systemVersion}" +
                        "&deviceBrand=${deviceBrand}" +
                        "&deviceModel=${deviceModel}" +
                        "&appLogo=${iconMd5}"

                // The feedback page opens fixed to portrait, and "close" is passed as the page's
                // close mode.
                WebViewActivity.companion.start(
                    context,
                    url,
                    context.getString(R.string.fin_applet_more_menu_feedback_and_complaint),
                    "close", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                )
            }
            else -> {
                // Ids that are not built in go to the host process. An exception from the remote
                // call is printed and swallowed, so the click then has no effect.
                finAppHomeActivity.invokeAidlServerApi("onRegisteredMoreMenuItemClicked") {
                    try {
                        it.onRegisteredMoreMenuItemClicked(appId, menuItem.id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The avatar and title are set at once, but both item lists load asynchronously. onSuccess
     * runs as soon as the loads have started, so the panel can appear before either row has its
     * items.
     */
    private fun refreshMenu(onSuccess: () -> Unit) {
        // 加载应用头像
        if (appAvatar.isBlank()) {
            // appAvatar is read lazily only once, so this choice stays fixed for the life of the
            // view. The title below, by contrast, is read again on every refresh.
            ivAvatar.visibility = View.GONE
        } else {
            ivAvatar.visibility = View.VISIBLE
            AppDataSource.INSTANCE.loadAppAvatar(context, ivAvatar, 5)
        }

        // 加载应用标题
        tvTitle.text = AppDataSource.finAppInfo.appTitle ?: ""

        loadMenuItems()
        loadRegisterMenuItems()
        onSuccess()
    }

    /**
     * This must be called before the first toggle, because loadMenuItems and handleMenuItemClick
     * both read the listener.
     */
    fun setMoreMenuListener(moreMenuListener: MoreMenuListener) {
        this.moreMenuListener = moreMenuListener
    }

    private fun loadMenuItems() {
        val menuItems = mutableListOf<MoreMenuItem>()
        // A config flag that is null counts as "not hidden", so the back-to-home item is shown
        // unless the flag is explicitly true.
        if (AppDataSource.finAppConfig.uiConfig?.isHideBackHome != true) {
            // When "back to home" cannot be used, the same item is built disabled (`false` as
            // the fourth argument).
            val backToHomeItem = if (moreMenuListener.isBackToHomeEnabled()) {
                MoreMenuItem(
                    R.id.fin_applet_more_menu_item_back_to_home,
                    R.drawable.fin_applet_more_menu_item_back_to_home,
                    context.getString(R.string.fin_applet_more_menu_back_to_home)
                )
            } else {
                MoreMenuItem(
                    R.id.fin_applet_more_menu_item_back_to_home,
                    R.drawable.fin_applet_more_menu_item_back_to_home,
                    context.getString(R.string.fin_applet_more_menu_back_to_home),
                    false
                )
            }
            menuItems.add(backToHomeItem)
        }
        if (AppDataSource.finAppConfig.uiConfig?.isHideFeedbackAndComplaints != true) {
            menuItems.add(
                MoreMenuItem(
                    R.id.fin_applet_more_menu_item_feedback_and_complaint,
                    R.drawable.fin_applet_more_menu_item_feedback,
                    context.getString(R.string.fin_applet_more_menu_feedback_and_complaint)
                )
            )
        }
        (context as FinAppHomeActivity).dispatchToService(
            "onShareAppMessage",
            "{\"isCheck\":true}", moreMenuListener.getWebViewId(),
            object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    // Only the exact reply "true" enables forwarding. Any other value, including
                    // null, adds the item disabled.
                    if (value == "true") {
                        // The item is inserted at index 0, so forward is always first, ahead of
                        // back to home and feedback.
                        menuItems.add(
                            0,
                            MoreMenuItem(
                                R.id.fin_applet_more_menu_item_forward,
                                R.drawable.fin_applet_more_menu_item_forward,
                                context.getString(R.string.fin_applet_more_menu_forward)
                            )
                        )
                    } else {
                        menuItems.add(
                            0,
                            MoreMenuItem(
                                R.id.fin_applet_more_menu_item_forward,
                                R.drawable.fin_applet_more_menu_item_forward,
                                context.getString(R.string.fin_applet_more_menu_forward),
                                false
                            )
                        )
                    }
                    innerMenuItemsAdapter.setMenus(menuItems)
                }
            })
    }

    /**
     * onResult is called once in every path. Failure, cancellation, a JSON parse error and an
     * exception while registering the callback all give an empty list, so callers only need to
     * handle the empty case.
     */
    private fun getRegisteredMenuItems(finAppHomeActivity: FinAppHomeActivity, onResult: (List<MoreMenuItem>) -> Unit) {
        finAppHomeActivity.invokeAidlServerApi("getRegisteredMoreMenuItems") {
            try {
                it.registerCallback(appId, object : ApiCallback.ApiCallbackStub() {
                    override fun onFailure() {
                        onResult(emptyList())
                    }

                    override fun onCancel() {
                        onResult(emptyList())
                    }

                    override fun onSuccess(res: String?) {
                        try {
                            // The TypeToken keeps the generic List<MoreMenuItem> type, so Gson
                            // builds MoreMenuItem objects rather than untyped maps.
                            val listType = object : TypeToken<List<MoreMenuItem>>() {}.type
                            val menuItems = Singletons.getGson().fromJson<List<MoreMenuItem>>(res, listType)
                            onResult(menuItems)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onResult(emptyList())
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                onResult(emptyList())
            }
        }
    }

    /**
     * The callback may come on a binder thread, so the view changes are posted to the UI thread.
     */
    private fun loadRegisterMenuItems() {
        getRegisteredMenuItems(context as FinAppHomeActivity) { menuItems ->
            with(context) {
                runOnUiThread {
                    registerMenuItemsAdapter.setMenus(menuItems)
                    val layoutParams = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
                    // With no registered items, the divider and second row are hidden and the
                    // inner row's margins grow from 20dp to 40dp on each side. This roughly keeps
                    // the panel's height after the second row is gone.
                    if (menuItems.isEmpty()) {
                        dividerRegisterMenuItems.visibility = View.GONE
                        rvRegisterMenuItems.visibility = View.GONE
                        layoutParams.topMargin = dip40
                        layoutParams.bottomMargin = dip40
                    } else {
                        dividerRegisterMenuItems.visibility = View.VISIBLE
                        rvRegisterMenuItems.visibility = View.VISIBLE
                        layoutParams.topMargin = dip20
                        layoutParams.bottomMargin = dip20
                    }
                }
            }
        }
    }

    /**
     * The inner and registered adapters both send clicks to handleMenuItemClick. The id alone
     * decides whether a click is handled locally or sent to the host.
     */
    private val innerMenuItemsAdapter by lazy {
        MoreMenuAdapter(context) { menuItem ->
            handleMenuItemClick(menuItem)
        }
    }

    private fun showMenu() {
        refreshMenu {
            with(context) {
                runOnUiThread {
                    // The view is made visible before the animation starts, because an animation
                    // on a GONE view does not run.
                    visibility = View.VISIBLE
                    svContent.startAnimation(showAnimation)
                    // The background fades from transparent to the translucent grey over 300ms.
                    bgValueAnimator.start()
                }
            }
        }
    }

    /**
     * Visibility is not changed here. The hide animation's end listener sets GONE once the
     * slide-out finishes.
     */
    private fun hideMenu() {
        svContent.startAnimation(hideAnimation)
        // reverse plays the fade from grey back to transparent.
        bgValueAnimator.reverse()
    }

    /**
     * Open [AboutAppletActivity].
     */
    private fun openAboutApplet() {
        context.startActivity<AboutAppletActivity>()
    }

    private lateinit var ivAvatar: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var dividerRegisterMenuItems: View
    private lateinit var rvRegisterMenuItems: RecyclerView
    private lateinit var rvInnerMenuItems: RecyclerView
    private val registerMenuItemsAdapter by lazy {
        MoreMenuAdapter(context) { menuItem ->
            handleMenuItemClick(menuItem)
        }
    }
    private lateinit var tvCancel: TextView
    private lateinit var svContent: ScrollView
    private lateinit var rlContent: RelativeLayout
    private fun initViews() {
        // The layout is inflated with this view as its parent, so the returned root is this
        // MoreMenu and its children are looked up through it.
        val rootView = View.inflate(context, R.layout.fin_applet_more_menu, this)
        rootView.findViewById<RelativeLayout>(R.id.rlAboutApplet).setOnClickListener {
            // 先关闭更多菜单再打开关于页面
            toggle()
            openAboutApplet()
        }
        ivAvatar = rootView.findViewById(R.id.ivAvatar)
        tvTitle = rootView.findViewById(R.id.tvTitle)
        rvInnerMenuItems = rootView.findViewById(R.id.rvInnerMenuItems)
        rvInnerMenuItems.layoutManager = LinearLayoutManager(rvInnerMenuItems.context, RecyclerView.HORIZONTAL, false)
        rvInnerMenuItems.adapter = innerMenuItemsAdapter

        dividerRegisterMenuItems = rootView.findViewById(R.id.dividerRegisterMenuItems)
        rvRegisterMenuItems = rootView.findViewById(R.id.rvRegisterMenuItems)
        rvRegisterMenuItems.layoutManager = LinearLayoutManager(rvRegisterMenuItems.context, RecyclerView.HORIZONTAL, false)
        rvRegisterMenuItems.adapter = registerMenuItemsAdapter

        tvCancel = rootView.findViewById(R.id.tvCancel)
        tvCancel.setOnClickListener { toggle() }

        svContent = rootView.findViewById(R.id.svContent)
        // SVContent 上的任何点击，不浮到背景上（在背景上会取消更多菜单）
        svContent.setOnClickListener(null)
        rlContent = rootView.findViewById(R.id.rlContent)
        // 菜单上的任何点击，都取消更多菜单
        setOnClickListener { toggle() }
        // The menu starts hidden, so the first toggle goes to showMenu.
        visibility = View.GONE
    }

    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    private lateinit var bgValueAnimator: ValueAnimator
    /**
     * This runs once from init and again on every setDisplayMode call. Each run replaces both
     * animations and the background animator.
     */
    private fun initAnimations() {
        var showAnimationRes = R.anim.fin_applet_more_menu_content_enter
        var hideAnimationRes = R.anim.fin_applet_more_menu_content_exit
        // Landscape uses separate enter and exit animations. This matches the layout in
        // setDisplayMode, where the content becomes a full-height side panel instead of a bottom
        // sheet.
        if (DisplayUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            showAnimationRes = R.anim.fin_applet_more_menu_content_enter_land
            hideAnimationRes = R.anim.fin_applet_more_menu_content_exit_land
        }
        showAnimation = AnimationUtils.loadAnimation(context, showAnimationRes)
        showAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                isAnimating = true
            }
        })
        hideAnimation = AnimationUtils.loadAnimation(context, hideAnimationRes)
        hideAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                visibility = View.GONE
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                isAnimating = true
            }
        })

        // ArgbEvaluator blends each color channel separately. The start value 0 is fully
        // transparent, so the fade goes from clear to the grey backgroundColor.
        bgValueAnimator = ValueAnimator
            .ofObject(ArgbEvaluator(), 0, backgroundColor)
            .also { animator ->
                animator.addUpdateListener {
                    setBackgroundColor(it.animatedValue as Int)
                }
                animator.duration = 300L
            }
    }

    /**
     * While either animation runs, a tap does nothing. Otherwise the current visibility picks the
     * direction.
     */
    fun toggle() {
        when {
            isAnimating -> return
            visibility == View.VISIBLE -> hideMenu()
            else -> showMenu()
        }
    }

    fun setDisplayMode(mode: Int) {
        // The menu is hidden first so the animations reloaded below apply from the next open, and
        // no panel is left showing in the old layout.
        hideMenu()
        /**
         * 根据横竖屏调整动画
         */
        initAnimations()
        val layoutScrollView = svContent.layoutParams
        val layoutRelativeLayout = rlContent.layoutParams
        val layoutInMenu = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
        // Only SCREEN_ORIENTATION_PORTRAIT counts as portrait. Every other mode value gets the
        // landscape layout.
        val isPortrait = mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // 重设MoreMenu根布局(RelativeLayout)
        if (isPortrait) {
            // In portrait the content fills the width and wraps its height, and the inner row is
            // not centered.
            layoutScrollView.width = LayoutParams.MATCH_PARENT
            layoutScrollView.height = LayoutParams.WRAP_CONTENT
            layoutRelativeLayout.height = LayoutParams.WRAP_CONTENT
            layoutInMenu.removeRule(RelativeLayout.CENTER_VERTICAL)
        } else {
            val screenHeight = DisplayUtils.getScreenHeight(context)
            // In landscape the content is a 310dp-wide column as tall as the screen.
            layoutScrollView.width = context.dip(310)
            layoutScrollView.height = screenHeight
            layoutRelativeLayout.height = screenHeight
            // Whether the inner row is centered depends on the registered items. When there are
            // none, the inner row is centered vertically in the tall panel, and a fresh query
            // decides it asynchronously.
            getRegisteredMenuItems(context as FinAppHomeActivity) {
                context.runOnUiThread {
                    if (it.isEmpty()) {
                        // 居中显示
                        layoutInMenu.addRule(RelativeLayout.CENTER_VERTICAL)
                    } else {
                        layoutInMenu.removeRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    // The layout params were changed in place, so requestLayout is needed for the
                    // new rule to take effect.
                    rvInnerMenuItems.requestLayout()
                }
            }
        }
        // 修改MoreMenu显示的样式
        if (isPortrait) {
            svContent.setBackgroundResource(R.drawable.fin_applet_shape_more_menu)
            tvCancel.setBackgroundResource(R.drawable.fin_applet_selector_more_menu_item_icon_bg)
        } else {
            // The landscape panel gets a flat color background and a cancel background without
            // corners, in place of the rounded portrait shapes.
            svContent.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f6f6))
            tvCancel.setBackgroundResource(R.drawable.fin_applet_selector_more_menu_cancel_txt_no_corner_bg)
        }
    }

    /**
     * This is read once on first use. Null becomes an empty string, which is then sent in the
     * feedback URL and in the AIDL calls.
     */
    private val appId by lazy { AppDataSource.finAppInfo.appId ?: "" }
    private val appAvatar by lazy { AppDataSource.finAppInfo.appAvatar ?: "" }

    /**
     * This is the end color of the background fade. It is read lazily because initAnimations needs
     * it during init.
     */
    private val backgroundColor by lazy { ContextCompat.getColor(context, R.color.color_99969696) }
    /**
     * These margins are used by loadRegisterMenuItems: 20dp when the registered row is shown and
     * 40dp when it is hidden.
     */
    private val dip20 by lazy { context.dip(20) }
    private val dip40 by lazy { context.dip(40) }

    /**
     * This is supplied by the hosting page. The web view id and URL go into share dispatches,
     * isBackToHomeEnabled decides whether back to home is enabled, and getPath fills the shared
     * path.
     */
    interface MoreMenuListener {
        fun getWebViewId(): Int
        fun getWebViewUrl(): String?
        fun isBackToHomeEnabled(): Boolean
        fun getPath(): String?
    }

    companion object {}

    /**
     * Views must exist before initAnimations runs, and the menu has no listener yet at this point,
     * so nothing reads moreMenuListener during construction.
     */
    init {
        initViews()
        initAnimations()
    }
}
