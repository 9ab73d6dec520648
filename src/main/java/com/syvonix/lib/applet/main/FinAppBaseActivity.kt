/*
 * Hosts one applet in its own task and links it to an AIDL server bound from the same package.
 * onCreate reads the config and info JSON from the intent and publishes them, together with a
 * FinAppProcess descriptor, into AppDataSource. It then binds the service and queues server calls
 * until the connection arrives. Once connected, a callback stub is registered so the server can
 * drive this activity: moving it to the front or back, updating its info and asking it to run
 * APIs. Each filtered callback is dropped unless its pid, task, activity class and appId match
 * this instance. onNewIntent refreshes the same shared state, and onDestroy unregisters the stub
 * and unbinds.
 */
package com.syvonix.lib.applet.main

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.util.Log
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.domain.DomainChecker
import com.syvonix.lib.applet.image.target.BitmapTarget
import com.syvonix.lib.applet.image.target.DrawableTarget
import com.syvonix.lib.applet.image.target.ImageLoader
import com.syvonix.lib.applet.crash.SandboxExceptionHandler
import com.syvonix.lib.applet.ipc.AidlServerApi
import com.syvonix.lib.applet.ipc.ApiCallback
import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.ipc.BitmapCallback
import com.syvonix.lib.applet.ipc.FinAppAidlServer
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.modules.appletloadinglayout.FinAppletLoadingLayout
import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.utils.SoftInputUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvonix.lib.applet.modules.base.StatusBarActivity
import com.tencent.smtt.sdk.ValueCallback

internal open class FinAppBaseActivity : StatusBarActivity() {

    companion object {
        private const val TAG = "FinAppBaseActivity"
    }

    /**
     * Assigned in onCreate before anything reads them; touching these lateinit fields earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mFinAppConfig: FinAppConfig
    internal lateinit var mFinAppInfo: FinAppInfo
    internal lateinit var mAppId: String
    /**
     * Assigned only in onServiceConnected, and invokeAidlServerApi reads it only while
     * serviceConnected is true.
     */
    private lateinit var appAidlServer: FinAppAidlServer
    /**
     * serviceConnected follows the live connection and goes false on disconnect. serviceBound
     * records whether bindService returned true, so onDestroy unbinds only a binding that exists.
     */
    private var serviceConnected = false
    private var serviceBound = false

    val gson: Gson = GsonBuilder().create()

    /**
     * Public views of the config and info the activity was started with, for Java callers.
     */
    val appConfig: FinAppConfig
        get() = mFinAppConfig

    val appInfo: FinAppInfo
        get() = mFinAppInfo

    /**
     * White until a page applies its own navigation bar colour.
     */
    override fun getStatusBarColor(): Int = Color.WHITE

    /**
     * Server calls made while disconnected wait here in call order. onServiceConnected replays
     * them and then clears the list.
     */
    private val pendingApis = ArrayList<AidlServerApi>()

    /**
     * Volatile because both attachApp and onAppMessage write it on binder threads. attachApp sets
     * it true and onAppMessage sets it false; it is read through isActive.
     */
    @Volatile
    private var active = true

    /**
     * Animation resource ids, all 0 until the server's pageStack values arrive after connecting. A
     * 0 passed to the transition APIs means no animation for that slot.
     */
    val transitionAnims = mutableMapOf(
        "toFrontEnterAnim" to 0,
        "toFrontExitAnim" to 0,
        "toBackEnterAnim" to 0,
        "toBackExitAnim" to 0
    )

    /**
     * Server-to-activity channel registered in onServiceConnected. The overridden methods, except
     * onCloseAll and getState, are gated by runIfCurrentProcess.
     */
    private val aidlCallback = object : FinAppCallback.FinAppCallbackStub() {

        override fun addListener(finAppProcess: FinAppProcess, callback: BitmapCallback) {
            runIfCurrentProcess(finAppProcess) {
                // Binder callbacks arrive on a binder thread. This one and a few others hop to the
                // UI thread; onProcessStopped, sendEvent, setStatusAsync and the two download
                // hooks run on the binder thread.
                runOnUiThread {
                    callback.onBitmap(this@FinAppBaseActivity.getSnapshot())
                }
            }
        }

        override fun onProcessRelease(finAppProcess: FinAppProcess) {
            runIfCurrentProcess(finAppProcess) {
                handleRemoteEvent()
            }
        }

        override fun onProcessStopped(finAppProcess: FinAppProcess) {
            runIfCurrentProcess(finAppProcess) {
                moveTaskToBack(true)
            }
        }

        override fun notifyForeground(finAppProcess: FinAppProcess) {
            runIfCurrentProcess(finAppProcess) {
                handleRemoteAction()
            }
        }

        override fun sendEvent(finAppProcess: FinAppProcess, reason: String?) {
            runIfCurrentProcess(finAppProcess) {
                onMoveToFront(reason)
            }
        }

        override fun dispatchEvent(finAppProcess: FinAppProcess, appInfo: String) {
            runIfCurrentProcess(finAppProcess) {
                runOnUiThread {
                    onAppInfoUpdate(gson.fromJson(appInfo, FinAppInfo::class.java))
                }
            }
        }

        override fun sendData(finAppProcess: FinAppProcess, title: String, message: String) {
            runIfCurrentProcess(finAppProcess) {
                onAppMessage(title, message)
            }
        }

        override fun invokeCallback(
            finAppProcess: FinAppProcess,
            name: String?,
            params: String?,
            id: Int,
            callback: ApiCallback
        ) {
            runIfCurrentProcess(finAppProcess) {
                runOnUiThread {
                    executeForResult(name, params, id, ValueCallback<String> { callback.onSuccess(it) })
                }
            }
        }

        override fun requestDataAsync(
            finAppProcess: FinAppProcess,
            name: String?,
            params: String?,
            id: Int,
            callback: ApiCallback
        ) {
            runIfCurrentProcess(finAppProcess) {
                runOnUiThread {
                    dispatchForResult(name, params, id, ValueCallback<String> { callback.onSuccess(it) })
                }
            }
        }

        override fun setStatusAsync(finAppProcess: FinAppProcess, appInfo: String, hasNewVersion: Boolean) {
            runIfCurrentProcess(finAppProcess) {
                attachApp(gson.fromJson(appInfo, FinAppInfo::class.java), hasNewVersion)
            }
        }

        override fun setStatus(finAppProcess: FinAppProcess, appInfo: String, active: Boolean) {
            runIfCurrentProcess(finAppProcess) {
                this@FinAppBaseActivity.onAppStateChanged(appInfo, active)
            }
        }

        /**
         * Runs [block] only when [finAppProcess] describes this activity.
         */
        private fun runIfCurrentProcess(finAppProcess: FinAppProcess, block: () -> Unit) {
            // All four fields must match. For example, a descriptor with this pid but another
            // taskId belongs to a different applet task in the same process and is ignored.
            if (finAppProcess.processId == Process.myPid() && finAppProcess.taskId == taskId
                && finAppProcess.activityName == resolveActivityName() && finAppProcess.appId == appId
            ) {
                block.invoke()
            }
        }

        // Not filtered by process, so every registered activity responds by re-attaching itself to
        // the server.
        override fun onCloseAll() {
            this@FinAppBaseActivity.syncApp()
        }

        override fun getState(): Int {
            return Process.myPid()
        }
    }

    private val aidlServerListener = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The listener is registered before the queued calls replay, so callbacks those calls
            // trigger can reach this activity.
            appAidlServer = FinAppAidlServer.Stub.asInterface(service)
            serviceConnected = true
            try {
                appAidlServer.registerListener(aidlCallback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            Log.d(TAG, "onServiceConnected toBeInvokedAidlServerApi : $pendingApis")
            for (api in pendingApis) {
                // These two names are skipped because registration is done directly above.
                if (api.name == "registerListener" || api.name == "unregisterListener") {
                    continue
                }
                invokeAidlServerApi(api.name, api.api)
            }
            // Clearing stops a later reconnect from replaying the same calls a second time.
            pendingApis.clear()
        }

        // Calls made after this point queue in pendingApis until the service connects again.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            serviceConnected = false
            Log.d(TAG, "onServiceDisconnected")
        }
    }

    /**
     * The title falls back to an empty string when it is null. The avatar is fetched only for a
     * non-empty URL, and a failed load leaves the layout's default image.
     */
    fun bindLoadingLayout(loadingLayout: FinAppletLoadingLayout) {
        loadingLayout.setTitle(mFinAppInfo.appTitle ?: "")
        val appAvatar = mFinAppInfo.appAvatar
        if (!appAvatar.isNullOrEmpty()) {
            ImageLoader.get(this).load(
                mFinAppInfo.appAvatar,
                object : DrawableTarget {
                    override fun onLoadSuccess(r: Drawable) {
                        runOnUiThread {
                            loadingLayout.setAvatar(r)
                        }
                    }

                    override fun onLoadFailure() {}
                }
            )
        }
    }

    /**
     * Goes through invokeAidlServerApi, so the usage report is deferred while the service is not
     * connected.
     */
    fun recordUsage(appId: String) {
        invokeAidlServerApi("recordAppletUsage") {
            it.onPageLoaded(appId)
        }
    }

    /**
     * Uses the front animations from transitionAnims, where a missing key counts as 0.
     */
    fun moveToFrontWithAnim() {
        FinAppTrace.d(TAG, "onMoveTaskToFront")
        (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.moveTaskToFront(
            taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION,
            ActivityOptions.makeCustomAnimation(
                this,
                transitionAnims["toFrontEnterAnim"] ?: 0,
                transitionAnims["toFrontExitAnim"] ?: 0
            ).toBundle()
        )
    }

    /**
     * Marks the applet inactive. Overrides that still want this state should call super.
     */
    open fun onAppMessage(title: String, message: String) {
        active = false
    }

    /**
     * Runs the call right away when connected and otherwise queues it for onServiceConnected.
     * Exceptions thrown by api are not caught here. Only the name "openRoom" also sends the task
     * to the back after the call runs.
     */
    @SuppressLint("CheckResult")
    fun invokeAidlServerApi(
        apiName: String,
        api: (FinAppAidlServer) -> Any?
    ) {
        fun fixToBackWhenOpenRoom() {
            if (listOf("openRoom").contains(apiName)) {
                moveTaskToBack(true)
            }
        }

        fun invokeApi() {
            Log.d(TAG, "invokeAidlServerApi $apiName invoked")
            api.invoke(appAidlServer)
            fixToBackWhenOpenRoom()
        }

        fun postPendingApi() {
            pendingApis.add(AidlServerApi(apiName, api))
        }

        Log.d(TAG, "invokeAidlServerApi $apiName isServiceConnected : $serviceConnected")
        if (serviceConnected) {
            invokeApi()
        } else {
            postPendingApi()
        }
    }

    open fun onAppStateChanged(appInfo: String, active: Boolean) {
    }

    /**
     * Always replaces the shared domainChecker. When the map is null or parsing fails, the new
     * checker is built with a null domain.
     */
    private fun applyRuntimeDomain(map: Map<String, Any?>?) {
        val app = parseStoreApp(map)
        val runtimeDomain = app?.customData?.appRuntimeDomain
        AppDataSource.domainChecker = DomainChecker(runtimeDomain)
    }

    /**
     * The map only gates parsing. The JSON itself is read from mFinAppInfo.info through
     * getStoreAppJson, and a parse exception is logged and yields null.
     */
    private fun parseStoreApp(map: Map<String, Any?>?): FinStoreApp? {
        var res: FinStoreApp? = null
        map?.let {
            val storeJson = getStoreAppJson()
            try {
                res = gson.fromJson(storeJson, FinStoreApp::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return res
    }

    /**
     * Null input is ignored and keeps the current info. Otherwise the info is stored locally and
     * in AppDataSource, and the runtime domain is reapplied.
     */
    private fun storeAppInfo(appInfo: FinAppInfo?) {
        if (appInfo == null) {
            return
        }
        mFinAppInfo = appInfo
        AppDataSource.finAppInfo = mFinAppInfo
        applyRuntimeDomain(mFinAppInfo.info)
    }

    /**
     * Sends the server a descriptor for this pid, task and activity class, tagged with the given
     * appId.
     */
    private fun syncAppToServer(appId: String) {
        invokeAidlServerApi("syncApp") {
            it.attachProcess(
                FinAppProcess(
                    Process.myPid(),
                    taskId,
                    resolveActivityName(),
                    appId
                )
            )
        }
    }

    /**
     * Implicit intent limited to this package with the action
     * "<packageName>.action.APP_AIDL_SERVER". BIND_AUTO_CREATE creates the service if it is not
     * running.
     */
    private fun bindAidlServer() {
        Log.d(TAG, "bindService")
        serviceBound = bindService(
            Intent().setPackage(packageName).setAction("$packageName.action.APP_AIDL_SERVER"),
            aidlServerListener,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Runtime class name, so a subclass reports its own name. Callback matching and the
     * AppDataSource checks depend on this.
     */
    private fun resolveActivityName(): String = this::class.java.name

    /**
     * Proceeds only if the descriptor published in AppDataSource still names this activity class.
     */
    private fun notifyAppCreate() {
        if (AppDataSource.finAppProcess.activityName == resolveActivityName()) {
            invokeAidlServerApi("onAppCreate") {
                it.preloadProcess(FinAppProcess(Process.myPid(), taskId, resolveActivityName(), mAppId))
            }
        }
    }

    private fun notifyAppDestroy() {
        if (AppDataSource.finAppProcess.activityName == resolveActivityName()) {
            invokeAidlServerApi("onAppDestroy") {
                it.releaseProcess(FinAppProcess(Process.myPid(), taskId, resolveActivityName(), mAppId))
            }
        }
    }

    /**
     * Sets a title-only task description first, then replaces it with title plus icon once the
     * avatar bitmap loads. A failed load keeps the title-only version.
     */
    private fun setupTaskDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val appTitle = mFinAppInfo.appTitle ?: ""
            setTaskDescription(ActivityManager.TaskDescription(appTitle))
            ImageLoader.get(this).load(
                mFinAppInfo.appAvatar,
                object : BitmapTarget {
                    override fun onLoadSuccess(r: Bitmap) {
                        runOnUiThread {
                            setTaskDescription(ActivityManager.TaskDescription(appTitle, r))
                        }
                    }

                    override fun onLoadFailure() {}
                }
            )
        }
    }

    /**
     * Bitmap returned to the server through addListener; null unless a subclass provides one.
     */
    open fun getSnapshot(): Bitmap? = null

    open fun onAppInfoUpdate(appInfo: FinAppInfo?) {}

    /**
     * Reached from setStatusAsync on a binder thread, not the UI thread.
     */
    open fun attachApp(appInfo: FinAppInfo?, hasNewVersion: Boolean) {
        active = true
        storeAppInfo(appInfo)
    }

    open fun onMoveToFront(reason: String?) {
        moveToFrontWithAnim()
    }

    open fun executeForResult(name: String?, params: String?, id: Int, callback: ValueCallback<String>?) {}

    internal open val appId: String
        get() = mAppId

    open fun dispatchForResult(name: String?, params: String?, id: Int, callback: ValueCallback<String>?) {}

    /**
     * Returns the "finStoreApp" entry of the info map, or "" if the map is null or the entry is
     * missing or not a string.
     */
    fun getStoreAppJson(): String {
        val info = mFinAppInfo.info
        return info?.get("finStoreApp") as? String ?: ""
    }

    internal val isActive: Boolean
        get() = active

    /**
     * True only when uiConfig exists and its flag is true.
     */
    val isHideNavigationBarCloseButton: Boolean
        get() = mFinAppConfig.uiConfig?.isHideNavigationBarCloseButton == true

    open fun handleRemoteAction() {}

    open fun handleRemoteEvent() {}

    /**
     * The task goes to the back immediately, while the server notification may wait in the queue.
     * A RemoteException from that notification is logged.
     */
    fun onNavigationBarCloseButtonClicked() {
        moveTaskToBack(true)
        invokeAidlServerApi("onNavigationBarCloseButtonClicked") {
            try {
                it.onNavigationBarCloseButtonClicked(mAppId)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hides the keyboard before the task leaves the foreground. The back animations then replace
     * the default transition, and super's result is returned unchanged.
     */
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        SoftInputUtils.hideKeyboard(this)
        val moved = super.moveTaskToBack(nonRoot)
        overridePendingTransition(
            transitionAnims["toBackEnterAnim"] ?: 0,
            transitionAnims["toBackExitAnim"] ?: 0
        )
        return moved
    }

    open fun syncApp() {
        syncAppToServer(mAppId)
    }

    /**
     * Each require throws IllegalArgumentException, so a missing or unparsable config, info or
     * appId stops the activity during creation. bindService is called before the fields are set,
     * but ServiceConnection callbacks arrive on the main thread and cannot run until onCreate
     * returns. Queued calls therefore replay in order: onAppCreate first, then
     * getActivityTransitionAnim.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SandboxExceptionHandler.INSTANCE.setActivity(this)
        val finAppConfig = gson.fromJson(intent.getStringExtra("finAppConfig"), FinAppConfig::class.java)
        require(finAppConfig != null) { "Invalid finAppConfig, start applet failed." }
        val finAppInfo = gson.fromJson(intent.getStringExtra("finAppInfo"), FinAppInfo::class.java)
        require(finAppInfo != null) { "Invalid finAppInfo, start applet failed." }
        val appId = finAppInfo.appId
        require(!appId.isNullOrEmpty()) { "Invalid appId, start applet failed." }
        FinAppTrace.d(TAG, "Applet [%s] open".format(appId))
        bindAidlServer()
        mFinAppConfig = finAppConfig
        mFinAppInfo = finAppInfo
        mAppId = appId
        // Clears AppDataSource before publishing, so no state left by an earlier applet survives.
        AppDataSource.reset()
        AppDataSource.finAppConfig = mFinAppConfig
        AppDataSource.finAppInfo = mFinAppInfo
        AppDataSource.finAppProcess = FinAppProcess(Process.myPid(), taskId, resolveActivityName(), mAppId)
        AppDataSource.INSTANCE.setWebViewDataDirectorySuffix(this)
        applyRuntimeDomain(mFinAppInfo.info)
        AppDataSource.INSTANCE.registerLifecycle(this)
        setupTaskDescription()
        notifyAppCreate()
        // Copy the transition animations configured on the server side.
        invokeAidlServerApi("getActivityTransitionAnim") {
            val anim = it.pageStack
            // Each as Int cast throws if the server's map lacks the key or holds another type.
            transitionAnims["toFrontEnterAnim"] = anim["toFrontEnterAnim"] as Int
            transitionAnims["toFrontExitAnim"] = anim["toFrontExitAnim"] as Int
            transitionAnims["toBackEnterAnim"] = anim["toBackEnterAnim"] as Int
            transitionAnims["toBackExitAnim"] = anim["toBackExitAnim"] as Int
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy while the binding is still in place.
        notifyAppDestroy()
        super.onDestroy()
        // Unregistering is only attempted when the stub exists and its binder is still alive.
        // Unbinding happens whenever the bind succeeded.
        if (::appAidlServer.isInitialized && appAidlServer.asBinder().isBinderAlive) {
            try {
                appAidlServer.unregisterListener(aidlCallback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        if (serviceBound) {
            serviceBound = false
            unbindService(aidlServerListener)
        }
    }

    /**
     * Config and info are handled in separate try blocks, so a bad config keeps the old one and
     * the info can still update. A blank info extra returns early, after any config update. This
     * path neither resyncs with the server nor refreshes the task description.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        try {
            val configJson = intent.getStringExtra("finAppConfig")
            if (!configJson.isNullOrBlank()) {
                val finAppConfig = gson.fromJson(configJson, FinAppConfig::class.java)
                mFinAppConfig = finAppConfig
                AppDataSource.finAppConfig = mFinAppConfig
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val infoJson = intent.getStringExtra("finAppInfo")
            if (infoJson.isNullOrBlank()) {
                return
            }
            // If Gson returns null, reading appId throws. The catch below then logs it and leaves
            // the previous info and appId in place.
            val finAppInfo = gson.fromJson(infoJson, FinAppInfo::class.java)
            val appId = finAppInfo.appId
            mFinAppInfo = finAppInfo
            mAppId = appId
            // Republished along with the info so AppDataSource stays consistent with this
            // activity's fields.
            AppDataSource.finAppConfig = mFinAppConfig
            AppDataSource.finAppInfo = mFinAppInfo
            AppDataSource.finAppProcess = FinAppProcess(Process.myPid(), taskId, resolveActivityName(), mAppId)
            applyRuntimeDomain(mFinAppInfo.info)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
