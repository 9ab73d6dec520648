/*
 * Declares the host-side callbacks an applet runtime queries for user info, extra more-menu
 * entries and gray version configs, and uses to report menu clicks, close-button presses and share
 * requests.
 */
package com.syvonix.lib.applet.sdk.api

import android.graphics.Bitmap

import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig

import org.json.JSONObject

interface IAppletHandler {

    fun getUserInfo(): Map<String, String>

    fun getRegisteredMoreMenuItems(appId: String): List<MoreMenuItem>

    fun onRegisteredMoreMenuItemClicked(appId: String, index: Int)

    fun onNavigationBarCloseButtonClicked(appId: String)

    fun getGrayAppletVersionConfigs(appId: String): List<GrayAppletVersionConfig>

    fun shareAppMessage(title: String?, image: Bitmap, callback: IAppletCallback)

    /**
     * onSuccess may be called without a result, since the result defaults to null.
     */
    interface IAppletCallback {
        fun onSuccess(result: JSONObject? = null)
        fun onFailure()
        fun onCancel()
    }
}
