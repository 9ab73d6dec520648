/*
 * Answers the applet's getFinstoreConfig call by reading a config string from the hosting
 * FinAppHomeActivity and returning it as a JSON object. invoke only routes that one event, which
 * apis() also reports; any other event returns without calling the callback.
 */
package com.syvonix.lib.applet.api.finstore

import android.app.Activity
import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity
import org.json.JSONObject

class GetFinstoreConfigApi(val activity: Activity) : BaseApi(activity) {

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        return when (event) {
            API_GET_FINSTORE_CONFIG -> sendFinstoreConfig(callback)
            else -> return
        }
    }

    private fun sendFinstoreConfig(callback: ICallback) {
        try {
            // The cast throws for any other activity type, and JSONObject throws on malformed
            // text; the catch turns both into onFail.
            val config = (activity as FinAppHomeActivity).getFinStoreConfig()
            if (config.isEmpty()) {
                callback.onFail()
            } else {
                callback.onSuccess(JSONObject(config))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFail()
        }
    }

    override fun apis(): Array<String> {
        return arrayOf(API_GET_FINSTORE_CONFIG)
    }

    companion object {
        const val API_GET_FINSTORE_CONFIG = "getFinstoreConfig"
    }
}
