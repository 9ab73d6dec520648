/*
 * Declares how the host app drives applets: launching one by id, finishing or closing running
 * ones, managing the record of used applets, and reaching into a running applet to call
 * JavaScript, capture a bitmap or send an event. The asynchronous calls return RxJava Single
 * values, which emit one result or an error.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import android.graphics.Bitmap

import com.syvonix.lib.applet.anim.Anim
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.db.entity.FinApplet

import io.reactivex.Single

interface IAppletApiManager {

    fun setAppletHandler(handler: IAppletHandler)

    /**
     * The defaults apply only to Kotlin callers. A call with just context and appId resolves to
     * the two-argument overload below, because Kotlin prefers the overload that needs no defaults.
     */
    fun startApplet(
        context: Context,
        appId: String,
        sequence: Int? = null,
        startParams: FinAppInfo.StartParams? = null
    )

    fun startApplet(context: Context, appId: String)

    /**
     * 扩展字段，extras是扩展key-value存储
     */
    fun startApplet(context: Context, appId: String, extras: Map<String, String>)

    fun finishRunningApplet(appId: String)

    fun finishAllRunningApplets()

    fun getUsedApplets(): List<FinApplet>

    fun getUsedApplet(appId: String): FinApplet?

    fun isUsedApplet(appId: String): Boolean

    fun removeUsedApplet(appId: String)

    fun removeAllUsedApplets()

    fun getCurrentAppletId(): String?

    fun callJS(appId: String, event: String, params: String, viewId: Int): Single<String>

    fun captureAppletPicture(appId: String): Single<Bitmap>

    fun sendCustomEvent(appId: String, event: String)

    fun setActivityTransitionAnim(anim: Anim)

    fun setAppletLifecycleCallback(callback: IAppletLifecycleCallback)

    fun closeApplet(appId: String)

    fun closeApplets()

    fun clearApplets()

    fun getAppletSourcePath(context: Context, appId: String): String?

    fun getAppletTempPath(context: Context, appId: String): String?
}
