package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.ipc.FinAppAidlServer

/**
 * What the APIs get from the page host: the applet's config (its paths and the local-file resolver
 * getLocalFileAbsolutePath) and calls on the host process's AIDL server.
 */
interface ApiListener {

    /**
     * The config of the applet whose home activity hosts the APIs.
     */
    fun getAppConfig(): AppConfig

    /**
     * Runs [api] on the AIDL server once it is connected; named [apiName] in the log.
     */
    fun invokeAidlServerApi(apiName: String, api: (FinAppAidlServer) -> Any?)
}
