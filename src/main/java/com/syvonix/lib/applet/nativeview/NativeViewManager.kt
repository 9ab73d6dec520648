/*
 * Embeds native Android views over a page, keyed by a string id and driven by JSON requests to
 * show, update and hide them. showNativeView wraps each view in a FrameLayout sized and placed in
 * dip, creates the class registered for the requested type by reflection, and records the wrapper
 * and the INativeView instance in two maps that share the id key. updateNativeView and
 * hideNativeView look up those maps, so they act only on ids already shown, and hide lets the view
 * clean up before it is detached. Each handled request answers the page callback with the id,
 * while params that fail to parse return with no callback at all.
 */
package com.syvonix.lib.applet.nativeview

import android.view.View
import android.widget.FrameLayout

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.device.Singletons
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.HideNativeViewParams
import com.syvonix.lib.applet.model.NativeViewEvent
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.pagehost.PageView

import com.google.gson.JsonObject
import org.jetbrains.anko.dip

/*
NativeView加载方式

只做实现
不管理生命周期
不管理高度适配
只管理创建及后续逻辑
 */
class NativeViewManager(
    val activity: FinAppHomeActivity,
    val page: PageView,
    val nativeLayout: FrameLayout
) {

    /**
     * Holds one wrapper per shown id, even when no class was registered for its type, so an id
     * here may have no entry in nativeViews.
     */
    private val nativeLayouts = mutableMapOf<String, FrameLayout>()

    /**
     * Its keys are always a subset of nativeLayouts, since an instance is stored only while its
     * wrapper is being shown.
     */
    private val nativeViews = mutableMapOf<String, INativeView>()

    fun hideNativeView(params: String, callbackId: String) {

        FinAppTrace.d("NativeView", "hideNativeView $params, $callbackId")

        // A parse failure returns at once, so the page never receives a callback for this request.
        val hideNativeViewParams =
            try {
                Singletons.getGson().fromJson<HideNativeViewParams>(params, HideNativeViewParams::class.java)
            } catch (e: Exception) {
                return
            }

        // An unknown id changes nothing and sends no callback.
        val nativeLayout = nativeLayouts[hideNativeViewParams.nativeViewId]
        if (nativeLayout != null) {
            val nativeView = nativeViews[hideNativeViewParams.nativeViewId]
            if (nativeView != null) {
                // The created view is expected to be the wrapper's first child, as showNativeView
                // adds it.
                val view = nativeLayout.getChildAt(0)
                if (view != null) {
                    // Runs while the view is still attached, before the wrapper is removed from
                    // the container.
                    nativeView.onDestroyView(activity, hideNativeViewParams.nativeViewId, view)
                }
                nativeViews.remove(hideNativeViewParams.nativeViewId)
            }
            // The wrapper is dropped and detached even when no INativeView was recorded for the
            // id.
            nativeLayouts.remove(hideNativeViewParams.nativeViewId)
            this.nativeLayout.removeView(nativeLayout)

            val jsonObject = JsonObject()
            jsonObject.addProperty("nativeViewId", hideNativeViewParams.nativeViewId)
            page.callback(callbackId, jsonObject.toString())
        }

    }

    fun showNativeView(params: String, callbackId: String) {

        FinAppTrace.d("NativeView", "showNativeView $params, $callbackId")

        val showNativeViewParams =
            try {
                Singletons.getGson().fromJson<ShowNativeViewParams>(params, ShowNativeViewParams::class.java)
            } catch (e: Exception) {
                return
            }

        val nativeLayout = FrameLayout(activity)

        // Style, width and height must be present, or the !! operators throw, while top and left
        // default to 0; for example, a width of 100 at density 2 becomes 200 px.
        val layoutParams = FrameLayout.LayoutParams(
            activity.dip(showNativeViewParams.style!!.width!!.toFloat()),
            activity.dip(showNativeViewParams.style!!.height!!.toFloat())
        )
        layoutParams.topMargin =
            activity.dip((showNativeViewParams.style!!.top ?: 0).toFloat())
        layoutParams.leftMargin =
            activity.dip((showNativeViewParams.style!!.left ?: 0).toFloat())
        nativeLayout.layoutParams = layoutParams
        nativeLayout.tag = showNativeViewParams.nativeViewId
        // The shared container is made visible on every show, whatever its state before.
        this.nativeLayout.visibility = View.VISIBLE

        // A view already shown under this id is destroyed and detached before it is replaced.
        nativeLayouts.remove(showNativeViewParams.nativeViewId)?.let { oldLayout ->
            val oldNativeView = nativeViews.remove(showNativeViewParams.nativeViewId)
            val oldView = oldLayout.getChildAt(0)
            if (oldNativeView != null && oldView != null) {
                oldNativeView.onDestroyView(activity, showNativeViewParams.nativeViewId, oldView)
            }
            this.nativeLayout.removeView(oldLayout)
        }

        // A type with no registered class name leaves the wrapper empty, yet it is still added,
        // stored and reported to the page.
        val className =
            activity.getRegisteredNativeViews()?.get(showNativeViewParams.type)
        if (!className.isNullOrEmpty()) {
            // Exceptions from loading or instantiating the class are not caught here, and
            // newInstance needs a no-argument constructor.
            val nativeViewClass = Class.forName(className)
            val nativeViewInstance = nativeViewClass.newInstance() as INativeView
            nativeViews[showNativeViewParams.nativeViewId] = nativeViewInstance
            // 创建页面, 生命周期(销毁时机手动控制), 事件回调(用框架CustomEvent实现)
            val view =
                nativeViewInstance.onCreateView(
                    activity,
                    showNativeViewParams,
                    object : INativeView.EventChannel {
                        // Events are forwarded to the web view as custom_event_onNativeViewTask,
                        // tagged with this view's id.
                        override fun send(eventName: String, detail: Map<String, Any?>) {
                            val nativeViewEvent = NativeViewEvent(
                                eventName,
                                showNativeViewParams.nativeViewId,
                                detail
                            )
                            page.subscribeToWebView(
                                "custom_event_onNativeViewTask",
                                Singletons.getGson().toJson(nativeViewEvent)
                            )
                        }
                    })

            // The created view fills its wrapper.
            nativeLayout.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        // Later wrappers are added after earlier ones, so they draw above them in the FrameLayout.
        this.nativeLayout.addView(nativeLayout)

        nativeLayouts[showNativeViewParams.nativeViewId] = nativeLayout

        val jsonObject = JsonObject()
        jsonObject.addProperty("nativeViewId", showNativeViewParams.nativeViewId)
        page.callback(callbackId, jsonObject.toString())
    }

    fun updateNativeView(params: String, callbackId: String) {

        FinAppTrace.d("NativeView", "updateNativeView $params, $callbackId")

        val showNativeViewParams =
            try {
                Singletons.getGson().fromJson<ShowNativeViewParams>(params, ShowNativeViewParams::class.java)
            } catch (e: Exception) {
                return
            }

        val nativeLayout = nativeLayouts[showNativeViewParams.nativeViewId]
        if (nativeLayout != null) {
            if (showNativeViewParams.style != null) {
                // Only style fields that are present change, and the others keep their current
                // values; the cast relies on the params that showNativeView set.
                val layoutParams = nativeLayout.layoutParams as FrameLayout.LayoutParams
                if (showNativeViewParams.style!!.width != null) {
                    layoutParams.width =
                        activity.dip(
                            showNativeViewParams.style!!.width!!.toFloat()
                        )
                }
                if (showNativeViewParams.style!!.height != null) {
                    layoutParams.height =
                        activity.dip(
                            showNativeViewParams.style!!.height!!.toFloat()
                        )
                }
                if (showNativeViewParams.style!!.top != null) {
                    layoutParams.topMargin =
                        activity.dip(showNativeViewParams.style!!.top!!.toFloat())
                }
                if (showNativeViewParams.style!!.left != null) {
                    layoutParams.leftMargin =
                        activity.dip(showNativeViewParams.style!!.left!!.toFloat())
                }
                // Editing the existing params object does not trigger a layout pass, so one is
                // requested here.
                nativeLayout.requestLayout()
            }

            val nativeView = nativeViews[showNativeViewParams.nativeViewId]
            if (nativeView != null) {
                val view = nativeLayout.getChildAt(0)
                if (view != null) {
                    // The view receives the full parsed params, not only the style fields applied
                    // above.
                    nativeView.onUpdateView(activity, showNativeViewParams, view)
                }
            }

            // As in hideNativeView, the callback is sent only when the id was found.
            val jsonObject = JsonObject()
            jsonObject.addProperty("nativeViewId", showNativeViewParams.nativeViewId)
            page.callback(callbackId, jsonObject.toString())
        }

    }
}
