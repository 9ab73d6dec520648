/*
 * Launches applets and keeps their downloaded archives current. startApp passes a license check,
 * isTrackingEnabled and FrameworkManager.ensureFramework, then either opens the applet and
 * downloads before launching (downloadAppThenStart) or launches a stored copy at once and checks
 * the server afterwards (startAppThenCheckUpdate). Both paths fetch metadata through getAppletInfo
 * and report progress through FinAppAidlRouter. Downloaded records are written with saveApplet and
 * found again by getDownloadedApplet, whose stored path must still exist on disk. initialize must
 * run first: it sets archivePath, which every download and archive scan uses, and starts a
 * WiFi-only batch refresh of up to 50 used applets.
 */
package com.syvonix.lib.applet.client

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.db.DaoSessionHolder
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FinAppletDao
import com.syvonix.lib.applet.download.FinAppDownloader
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.ipc.FinAppAidlRouter
import com.syvonix.lib.applet.device.isWifi
import com.syvonix.lib.applet.device.Singletons
import com.syvonix.lib.applet.statusbar.DisplayUtils
import com.syvonix.lib.applet.modules.ext.greaterThan
import com.syvonix.lib.applet.modules.ext.lessThan
import com.syvonix.lib.applet.modules.ext.orDefault
import com.syvonix.lib.applet.modules.ext.orZero
import com.syvonix.lib.applet.modules.ext.stringEquals
import com.syvonix.lib.applet.framework.FrameworkManager
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager
import com.syvonix.lib.applet.apm.CommonReporter
import com.syvonix.lib.applet.network.ApiClientHolder
import com.syvonix.lib.applet.network.api.AppletApiHolder
import com.syvonix.lib.applet.network.RequestUtilsKt.isConfigInfoPath
import com.syvonix.lib.applet.network.RequestUtilsKt.isTrackingEnabled
import com.syvonix.lib.applet.network.RequestUtilsKt.reportFailure
import com.syvonix.lib.applet.rest.model.Exp
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReqListItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.utils.PreferenceProperty
import com.syvonix.lib.applet.utils.StorageUtil
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FilenameFilter
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

/**
 * The constructor context backs the persisted check time and the WiFi checks; the launch methods
 * take their own context for toasts, strings and routing.
 */
internal class FinAppManager(val context: Context) {

    /**
     * Applet ids started in the last two seconds. It is a synchronized set because Single.timer
     * removes entries on RxJava's computation thread, while startApp adds them from the
     * ensureFramework callback.
     */
    private var loadingApplets: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    /**
     * Persisted in preferences under its own name; the default 0 means no batch check has
     * completed, which intervalCheckForUpdates treats as due.
     */
    private var lastIntervalCheckForUpdatesTime: Long by PreferenceProperty(context,"lastIntervalCheckForUpdatesTime", 0L)

    /**
     * Runs from initialize. It stops on non-WiFi networks and when the last completed batch was
     * under CHECK_FOR_UPDATES_INTERVAL ago. Otherwise it asks the server for the current release
     * of each used applet and downloads those that differ from the stored copy.
     */
    @SuppressLint("CheckResult")
    private fun intervalCheckForUpdates() {
        if (!isWifi(context)) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates current network is not WiFi")
            return
        }

        var currentTime = System.currentTimeMillis()
        var lastTime = lastIntervalCheckForUpdatesTime
        // Example: a check 10 hours ago gives 36,000,000 ms, below 86,400,000, so it returns; 25
        // hours gives 90,000,000 and proceeds. A stored 0 skips the test.
        if (lastTime > 0L && currentTime - lastTime < CHECK_FOR_UPDATES_INTERVAL) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates : ${currentTime - lastTime}")
            return
        }

        val usedApplets = FinAppClient.INSTANCE.appletApiManager.getUsedApplets()
        val usedSize = usedApplets.size
        // Only the first CHECK_FOR_UPDATES_APPLETS_COUNT (50) applets, in the order getUsedApplets
        // returns them, are sent; with 73 used applets, the last 23 are not checked in this run.
        val appletArray = if (usedSize > CHECK_FOR_UPDATES_APPLETS_COUNT) {
            val array: MutableList<FinApplet> = ArrayList(CHECK_FOR_UPDATES_APPLETS_COUNT)
            var index = 0
            for (applet in usedApplets) {
                array.add(applet)
                index++
                if (index == CHECK_FOR_UPDATES_APPLETS_COUNT) {
                    break
                }
            }
            array.toList()
        } else {
            usedApplets.toList()
        }

        if (appletArray.isEmpty()) {
            FinAppTrace.d(TAG, "intervalCheckForUpdates usedApplets is empty")
            return
        }

        // Pairs each applet id with GrayVersionManager's gray-version configs for that id.
        val list = appletArray.map {
            GrayAppletVersionBatchReqListItem(
                it.id,
                GrayVersionManager.INSTANCE.getGrayVersionConfigs(it.id)
            )
        }
        val grayAppletVersionReq = GrayAppletVersionBatchReq(list, Exp())
        var reportUrl = ""
        // The reply is mapped to FinApplet records; a reply without data or succDataList maps to
        // null, which the success handler treats as nothing to do.
        AppletApiHolder.appletApi.getAppletsInfo(grayAppletVersionReq)
            .map { response ->
                response.data?.succDataList?.map {
                    it.toFinApplet()
                }
            }
            .let {
                // reportUrl is set here, before subscribing, so the error handler can pass it to
                // reportFailure. When neither isTrackingEnabled nor isConfigInfoPath accepts the
                // call, the chain becomes null: no request is made and the check time stays
                // unchanged.
                reportUrl = "${ApiClientHolder.INSTANCE.baseUrl}runtime/gray-release/batch/app"
                if (isTrackingEnabled() || isConfigInfoPath(reportUrl)) it else null
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ appletsList ->
                appletsList?.forEach { applet ->
                    val tmpLocalApplet = getDownloadedApplet(applet.id, null)

                    // A stored copy matches only when version, sequence and fileMd5 all agree.
                    // Passing a null sequence to getDownloadedApplet skips its path match, so any
                    // existing stored copy is compared.
                    if (tmpLocalApplet != null && tmpLocalApplet.version == applet.version && tmpLocalApplet.sequence == applet.sequence && tmpLocalApplet.fileMd5 == applet.fileMd5) {
                        FinAppTrace.d(TAG, "The applet with same version and sequence already exists, it does not need to be updated")
                    } else if (isWifi(context)) {
                        FinAppDownloader.download(
                            applet.url ?: "",
                            applet.id ?: "",
                            applet.version ?: "",
                            applet.sequence.orDefault(-1),
                            applet.inGrayRelease,
                            archivePath,
                            object : FinCallback<Map<String, String>> {
                                override fun onSuccess(extra: Map<String, String>) {
                                    // With no stored copy, the server record becomes the new row,
                                    // stamped with the current time and the extracted path from
                                    // extra["appPath"].
                                    if (tmpLocalApplet == null) {
                                        applet.timeLastUsed = System.currentTimeMillis()
                                        applet.path = extra["appPath"]
                                    } else {
                                        // Server fields are copied onto the stored object so the
                                        // replace keeps the row under the same id; timeLastUsed is
                                        // set twice and ends as the current time.
                                        tmpLocalApplet.id = applet.id
                                        tmpLocalApplet.description = applet.description
                                        tmpLocalApplet.appType = applet.appType
                                        tmpLocalApplet.developer = applet.developer
                                        tmpLocalApplet.group = applet.group
                                        tmpLocalApplet.icon = applet.icon
                                        tmpLocalApplet.info = applet.info
                                        tmpLocalApplet.name = applet.name
                                        tmpLocalApplet.osType = applet.osType
                                        tmpLocalApplet.state = applet.state
                                        tmpLocalApplet.tag = applet.tag
                                        tmpLocalApplet.thumbnail = applet.thumbnail
                                        tmpLocalApplet.timeLastUsed = applet.timeLastUsed
                                        tmpLocalApplet.type = applet.type
                                        tmpLocalApplet.url = applet.url
                                        tmpLocalApplet.timeLastUsed = System.currentTimeMillis()
                                        tmpLocalApplet.version = applet.version
                                        tmpLocalApplet.versionDescription = applet.versionDescription
                                        tmpLocalApplet.sequence = applet.sequence
                                        tmpLocalApplet.fileMd5 = applet.fileMd5
                                        tmpLocalApplet.inGrayRelease = applet.inGrayRelease
                                        tmpLocalApplet.path = extra["appPath"]
                                    }
                                    // Saves whichever object was filled in above.
                                    saveApplet(applet = tmpLocalApplet ?: applet)
                                }

                                // A failed download is only logged; the row in the table is left
                                // as it was.
                                override fun onError(code: Int, error: String) {
                                    FinAppTrace.d(
                                        TAG,
                                        "intervalCheckForUpdates downloadApplet $code & $error"
                                    )
                                }

                                override fun onProgress(progress: Int, allSize: String) {}
                            }
                        )
                    } else {
                        FinAppTrace.d(TAG, "intervalCheckForUpdates current network is not WiFi")
                    }
                }
                // Set once the reply has been handled, not when the downloads finish, so a failing
                // download still waits a full interval. A request error leaves the time unchanged,
                // so the next initialize tries again.
                lastIntervalCheckForUpdatesTime = System.currentTimeMillis()
            }, { t ->
                reportFailure(reportUrl, t)
                FinAppTrace.e(TAG, t.localizedMessage ?: "")
            })
    }

    /**
     * Launch path for a stored copy. It starts that copy at once, then after 500 ms fetches the
     * server record and, if it differs, downloads the newer archive in the background and saves it
     * as the row the next startApp will find.
     */
    @SuppressLint("CheckResult")
    private fun startAppThenCheckUpdate(
        context: Context,
        appId: String,
        sequence: Int? = null,
        params: FinAppInfo.StartParams?,
        applet: FinApplet,
        fromAppId: String? = null
    ) {
        // The FinAppInfo sent to the router is built from the stored record, including its local
        // appPath.
        val info = FinAppInfo()
        info.appId = applet.id
        info.userId = applet.developer
        info.appPath = applet.path
        info.appAvatar = applet.icon
        info.appDescription = applet.description
        info.appGroup = applet.group
        info.appTag = applet.tag
        info.appTitle = applet.name
        info.appThumbnail = applet.thumbnail
        info.appVersion = applet.version
        info.appVersionDescription = applet.versionDescription
        info.sequence = applet.sequence
        info.isGrayVersion = applet.inGrayRelease
        info.groupName = applet.groupName
        info.startParams = params
        info.info = applet.info
        info.fromAppId = fromAppId

        // Looked up before the launch and before checkOldAppletArchiveFile deletes it, so
        // loadAppletFramework is told whether an archive of another version was present.
        val oldAppletArchiveFile = getOldAppletArchiveFile(applet)
        FinAppTrace.trace(appId, "launch")
        FinAppAidlRouter.instance.loadAppletFramework(context, info, oldAppletArchiveFile != null)
        checkOldAppletArchiveFile(applet)

        // Check for a newer version shortly after the local copy has been launched
        Completable.complete().delay(500L, TimeUnit.MILLISECONDS).subscribe {
            FinAppTrace.trace(appId, "get_info")
            getAppletInfo(appId, sequence, object : FinCallback<FinApplet> {
                override fun onSuccess(app: FinApplet) {
                    // The info field from the server is written into the same FinAppInfo object
                    // before it is sent to the router.
                    info.info = app.info
                    FinAppTrace.trace(appId, "get_info_done")
                    // Same version, sequence and fileMd5: the router is told that no download
                    // follows (false).
                    if (applet.version == app.version && applet.sequence == app.sequence && applet.fileMd5 == app.fileMd5) {
                        FinAppTrace.d(TAG, "The applet with same version and sequence already exists, it does not need to be updated")
                        onGetAppletInfoSuccess(appId, info, false)
                    } else {
                        FinAppTrace.trace(appId, "download")
                        // Sent with true before the download starts; the outcome is reported
                        // separately through onDownloadAppletSuccess or onDownloadAppletFailure.
                        onGetAppletInfoSuccess(appId, info, true)
                        FinAppDownloader.download(
                            app.url ?: "",
                            applet.id ?: "",
                            app.version ?: "",
                            app.sequence.orDefault(-1),
                            app.inGrayRelease,
                            archivePath,
                            object : FinCallback<Map<String, String>> {
                                override fun onSuccess(extra: Map<String, String>) {
                                    // The stored object is updated in place and saved, replacing
                                    // its row; timeLastUsed is set twice and ends as the current
                                    // time.
                                    applet.id = app.id
                                    applet.description = app.description
                                    applet.appType = app.appType
                                    applet.developer = app.developer
                                    applet.group = app.group
                                    applet.icon = app.icon
                                    applet.info = app.info
                                    applet.name = app.name
                                    applet.osType = app.osType
                                    applet.state = app.state
                                    applet.tag = app.tag
                                    applet.thumbnail = app.thumbnail
                                    applet.timeLastUsed = app.timeLastUsed
                                    applet.type = app.type
                                    applet.url = app.url
                                    applet.timeLastUsed = System.currentTimeMillis()
                                    applet.version = app.version
                                    applet.versionDescription = app.versionDescription
                                    applet.sequence = app.sequence
                                    applet.fileMd5 = app.fileMd5
                                    applet.inGrayRelease = app.inGrayRelease
                                    applet.path = extra["appPath"]
                                    saveApplet(applet)
                                    onDownloadAppletSuccess(appId)
                                    FinAppTrace.trace(appId, "download_done")
                                }

                                override fun onError(code: Int, error: String) {
                                    onDownloadAppletFailure(appId)
                                }

                                override fun onProgress(progress: Int, allSize: String) {}
                            }
                        )
                    }
                }

                override fun onError(code: Int, error: String) {
                    // Errors are always logged, but only when stringEquals(code, 4) holds does the
                    // user get the alert from onGetAppletInfoFailure.
                    FinAppTrace.e(TAG, "startApp local not null getAppletInfo error : $code & $error")
                    if (stringEquals(code, 4)) {
                        onGetAppletInfoFailure(context, appId, error)
                    }
                }

                override fun onProgress(progress: Int, allSize: String) {

                }
            })
        }
    }

    // 小程序上报启动失败后的记录
    fun recordAppletStartFailEvent(
        appletId: String,
        appletVersion: String,
        sequence: Int,
        isGrayVersion: Boolean,
        desc: String
    ) {
        // The failure time is taken when this method is called.
        Singletons.getEventRecorder().recordAppletStartFail(appletId, appletVersion, sequence, isGrayVersion, desc, System.currentTimeMillis())
    }

    /**
     * Entry point for launching. A failed license check, a false isTrackingEnabled or a framework
     * failure each ends in doOnAppletStartFail, which shows a toast and records the failure; only
     * the ensureFramework success callback goes on to launch.
     */
    @SuppressLint("CheckResult")
    fun startApp(context: Context, appId: String, sequence: Int? = null, params: FinAppInfo.StartParams?, fromAppId: String? = null) {
        FinAppTrace.trace(appId, "start")
        if (!FinAppClient.INSTANCE.`checkLicense$finapplet_release`()) {
            doOnAppletStartFail(context, appId, sequence.orZero(), R.string.fin_applet_app_key_is_invalid)
            return
        }

        if (!isTrackingEnabled()) {
            doOnAppletStartFail(context, appId, sequence.orZero(), R.string.fin_applet_api_url_is_invalid)
            return
        }

        val frameworkManager = FrameworkManager()
        frameworkManager.ensureFramework(context, {
            FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
            // While appId is in loadingApplets, a repeated startApp for it does nothing. Both
            // callbacks of Single.timer(2000L, ...) remove the entry again.
            if (!loadingApplets.contains(appId)) {
                loadingApplets.add(appId)
                FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                // Single.timer runs on RxJava's computation scheduler, so the removal happens on
                // another thread about two seconds later.
                Single.timer(2000L, TimeUnit.MILLISECONDS).subscribe({
                    loadingApplets.remove(appId)
                    FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                }, {
                    loadingApplets.remove(appId)
                    FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                })

                // Looked up with the requested sequence, so an explicit sequence only finds a copy
                // whose path holds that version and sequence.
                val tempApp = getDownloadedApplet(appId, sequence)
                FinAppTrace.d(TAG, "Downloaded applet : ${tempApp?.version}-${tempApp?.sequence}")
                // No usable stored copy goes to downloadAppThenStart; a stored copy with
                // sequence.lessThan(0) is launched and checked afterwards; any other request also
                // goes to downloadAppThenStart, even when a stored copy was found.
                if (tempApp == null) {
                    downloadAppThenStart(context, appId, sequence, params, fromAppId)
                } else if (sequence.lessThan(0)) {
                    startAppThenCheckUpdate(context, appId, sequence, params, tempApp, fromAppId)
                } else {
                    downloadAppThenStart(context, appId, sequence, params, fromAppId)
                }
                // These run after the launch has been handed off, whichever path was chosen; the
                // first call also creates commonReporter.
                commonReporter.reportIfChanged()
                frameworkManager.updateFramework(true, null, null, null)
            }
        }, {
            doOnAppletStartFail(context, appId, sequence.orZero(), R.string.fin_applet_framework_load_failed)
        })
    }

    fun startApp(context: Context, appId: String, sequence: Int? = null, startParams: String? = null) {
        // A null or blank string gives no start params; otherwise the whole string becomes the
        // first StartParams argument and the other two are null. fromAppId stays null.
        startApp(context, appId, sequence, if (startParams != null && !startParams.isBlank()) FinAppInfo.StartParams(startParams, null, null) else null)
    }

    fun startApp(context: Context, appId: String, sequence: Int? = null, startParams: Map<String, String>?) {
        // Reads the path, query and scene keys; a missing key passes null in its slot, and a null
        // or empty map gives no start params.
        startApp(context, appId, sequence, if (startParams != null && startParams.isNotEmpty()) FinAppInfo.StartParams(startParams["path"], startParams["query"], startParams["scene"]) else null)
    }

    private fun checkDir() {
        // archivePath is set only here, and only initialize calls checkDir, so downloads and
        // archive scans rely on initialize having run.
        archivePath = StorageUtil.getAppArchivesPath(context)
        FinAppTrace.d(TAG, "FinAppletManagerImpl: distPath $archivePath")
    }

    companion object {
        /**
         * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val CHECK_FOR_UPDATES_INTERVAL = 24 * 60 * 60 * 1000

        /**
         * Upper bound on the applets sent in one batch request.
         */
        const val CHECK_FOR_UPDATES_APPLETS_COUNT = 50

        /**
         * Codes passed to callbacks for failures that are not HTTP errors; an HttpException passes
         * its HTTP status instead.
         */
        const val ERROR_CODE_UNDEFINED = -1
        const val ERROR_CODE_SOCKET_TIMEOUT = 0
        /**
         * For a 403 reply, getAppletInfo passes the response's errcode field rather than its error
         * field.
         */
        const val ERROR_CODE_403 = 403

        const val TAG = "FinAppManager"
    }

    /**
     * Created on first use in startApp; FinAppClient.application must be non-null by then, or the
     * !! throws.
     */
    private val commonReporter: CommonReporter by lazy { CommonReporter(FinAppClient.application!!) }

    /**
     * Directory for downloaded archives, passed to every FinAppDownloader.download call and listed
     * by getOldAppletArchiveFile.
     */
    var archivePath: String = ""

    /**
     * Deletes at most one entry per call: the first one that getOldAppletArchiveFile returns.
     */
    private fun checkOldAppletArchiveFile(applet: FinApplet) {
        val oldAppletArchiveFile = getOldAppletArchiveFile(applet)
        FinAppTrace.d(TAG, "oldAppletArchiveFile : ${oldAppletArchiveFile?.absolutePath}")

        oldAppletArchiveFile?.delete()
    }

    private fun doOnAppletStartFail(context: Context, appId: String, sequence: Int, msgRes: Int) {
        // The resource text is both shown as a toast and recorded as the failure description, with
        // an empty version and the gray flag false.
        val description = context.getString(msgRes)
        DisplayUtils.toastOnUiThread(context, description)
        recordAppletStartFailEvent(appId, "", sequence.orZero(), false, description)
    }

    /**
     * Launch path when a new archive is needed. The router opens the applet with only its ids, the
     * metadata is then filled in and sent, and the applet is launched once the download has
     * finished and been saved.
     */
    private fun downloadAppThenStart(
        context: Context,
        appId: String,
        sequence: Int? = null,
        params: FinAppInfo.StartParams?,
        fromAppId: String? = null
    ) {
        val info = FinAppInfo()
        info.appId = appId
        info.fromAppId = fromAppId

        // Opened before any network call, with info holding only appId and fromAppId.
        FinAppAidlRouter.instance.openApplet(context, info)

        FinAppTrace.trace(appId, "get_info")
        getAppletInfo(appId, sequence, object : FinCallback<FinApplet> {
            override fun onSuccess(applet: FinApplet) {
                info.appId = applet.id
                info.userId = applet.developer
                info.appAvatar = applet.icon
                info.appDescription = applet.description
                info.appGroup = applet.group
                info.appTag = applet.tag
                info.appTitle = applet.name
                info.appThumbnail = applet.thumbnail
                info.appVersion = applet.version
                info.appVersionDescription = applet.versionDescription
                info.sequence = applet.sequence
                info.isGrayVersion = applet.inGrayRelease
                info.groupName = applet.groupName
                info.startParams = params
                info.info = applet.info

                // Sent with true because a download always follows here.
                onGetAppletInfoSuccess(appId, info, true)
                FinAppTrace.trace(appId, "get_info_done")

                FinAppTrace.trace(appId, "download")
                FinAppDownloader.download(
                    applet.url ?: "",
                    applet.id ?: "",
                    applet.version ?: "",
                    applet.sequence.orDefault(-1),
                    applet.inGrayRelease,
                    archivePath,
                    object : FinCallback<Map<String, String>> {
                        override fun onSuccess(extra: Map<String, String>) {
                            // The path from extra["appPath"] is saved and copied into info before
                            // launchApplet, which gets true as its last argument; the archive of
                            // another version is deleted only after the launch.
                            applet.path = extra["appPath"]
                            saveApplet(applet)
                            info.appPath = applet.path
                            FinAppTrace.trace(appId, "download_done")

                            FinAppTrace.trace(appId, "launch")
                            FinAppAidlRouter.instance.launchApplet(context, info, true)
                            checkOldAppletArchiveFile(applet)
                        }

                        // A download failure records a start failure with the server's version and
                        // sequence, and notifies the router.
                        override fun onError(code: Int, error: String) {
                            recordAppletStartFailEvent(appId, applet.version ?: "", applet.sequence.orZero(), applet.inGrayRelease, error)
                            onDownloadAppletFailure(appId)
                        }

                        override fun onProgress(progress: Int, allSize: String) {

                        }
                    }
                )
            }

            // A metadata failure shows an alert chosen from the error string, then records a
            // failure with no version.
            override fun onError(code: Int, error: String) {
                onGetAppletInfoFailure(context, appId, error)
                recordAppletStartFailEvent(appId, "", sequence.orZero(), false, error)
            }

            override fun onProgress(progress: Int, allSize: String) {

            }
        })
    }

    /**
     * Fetches one applet record and delivers it on the main thread. sequence.lessThan(0) selects
     * the gray-release request; otherwise fetchApplet needs a non-null sequence because of the !!.
     * When isTrackingEnabled is false, no request is made and callback is never called.
     */
    @SuppressLint("CheckResult")
    private fun getAppletInfo(appId: String, sequence: Int? = null, callback: FinCallback<FinApplet>) {
        val network = if (sequence.lessThan(0)) {
            val grayAppletVersionReq = GrayAppletVersionReq(appId, GrayVersionManager.INSTANCE.getGrayVersionConfigs(appId), Exp())
            AppletApiHolder.appletApi.getGrayAppletInfo(grayAppletVersionReq)
        } else {
            AppletApiHolder.appletApi.fetchApplet(appId, sequence!!)
        }

        var reportUrl = ""
        var reportDesc = ""

        if (sequence.lessThan(0)) {
            // reportUrl starts as the expected endpoint, e.g. id a1 with sequence 3 gives the base
            // URL plus runtime/app/a1/3; for HTTP errors it is replaced by the URL of the actual
            // request.
            reportUrl = "${ApiClientHolder.INSTANCE.baseUrl}runtime/gray-release/app"
        } else {
            reportUrl = "${ApiClientHolder.INSTANCE.baseUrl}runtime/app/$appId/${sequence}"
        }

        // A reply whose data is null throws inside map, which RxJava routes to the error handler
        // below, where it becomes ERROR_CODE_UNDEFINED.
        network.let {
            if (isTrackingEnabled()) {
                it
            } else {
                null
            }
        }?.map { response -> response.data!!.toFinApplet() }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ finApplet -> callback.onSuccess(finApplet) }, { e ->
                if (e is HttpException) {
                    val code = e.code()
                    val response = e.response()
                    // The error body is read once and used both for the error code and for
                    // reportDesc.
                    val body = response?.errorBody()?.string()
                    val responseError = getResponseError(body)
                    val errorCode =
                        when (code) {
                            // Example: a 403 reply passes 403 and the body's errcode to the
                            // callback; a 500 passes 500 and the body's error field; either
                            // becomes an empty string when the body lacks that field.
                            ERROR_CODE_403 -> responseError?.errcode ?: ""
                            else -> responseError?.error ?: ""

                        }
                    callback.onError(code, errorCode)

                    reportUrl = response?.raw()?.request()?.url()?.toString() ?: ""
                    reportDesc = body ?: ""
                } else {
                    if (e is SocketTimeoutException) {
                        // A timeout without a message gets the text Socket timeout, so neither
                        // reportDesc nor the callback string is blank.
                        reportDesc = (e.localizedMessage ?: "").ifBlank { "Socket timeout" }
                        callback.onError(ERROR_CODE_SOCKET_TIMEOUT, reportDesc)
                    } else {
                        reportDesc = e.localizedMessage ?: ""
                        callback.onError(ERROR_CODE_UNDEFINED, reportDesc)
                    }

                }
                // Every failure is recorded here, with an empty version and the gray flag false,
                // after the callback has run.
                Singletons.getEventRecorder().recordAccessException(appId, "", sequence.orZero(), false, reportUrl, reportDesc, System.currentTimeMillis())
            })
    }

    private fun getDownloadedApplet(appId: String, sequence: Int?): FinApplet? {
        // The returns inside apply leave getDownloadedApplet itself, so the result is null for no
        // DAO, no row, an empty path, a path of another version or a missing file, and the row
        // otherwise.
        return getFinAppletDao()?.load(appId)?.apply {
            if (path.isNullOrEmpty()) {
                return null
            } else if (sequence.greaterThan(-1) && path?.contains("$version-${this.sequence}") != true) {
                return null
            } else {
                return if (File(path).exists()) {
                    this
                } else {
                    null
                }
            }
        }
    }

    /**
     * Null when DaoSessionHolder has no session; lookups then find nothing and saves are skipped.
     */
    private fun getFinAppletDao(): FinAppletDao? {
        return DaoSessionHolder.getDaoSession()?.finAppletDao
    }

    /**
     * Returns an entry in archivePath that belongs to this applet but to a different version, or
     * null when there is none.
     */
    private fun getOldAppletArchiveFile(applet: FinApplet?): File? {
        if (applet == null) {
            return null
        }

        val appletId = applet.id
        if (appletId.isNullOrBlank()) {
            return null
        }

        val sequence = applet.sequence
        val version = applet.version
        if (version.isNullOrBlank()) {
            return null
        }

        val file = File(archivePath)
        if (file.exists() && file.isDirectory) {
            // Candidates are the entries whose names start with the applet id.
            val children = file.listFiles(FilenameFilter { _, name ->
                !TextUtils.isEmpty(name) && name.startsWith(appletId)
            })
            if (children.isNullOrEmpty()) {
                return null
            }
            // Returns the first candidate whose name lacks version-sequence. Example: for version
            // 2.0 and sequence 5, an entry containing 2.0-5 is passed over and one containing
            // 1.9-4 is returned.
            children.forEach {
                val name = it.name
                if (!name.contains("$version-$sequence")) {
                    return it
                }
            }
        }
        return null
    }

    private fun onDownloadAppletFailure(appId: String) {
        FinAppAidlRouter.instance.notifyDownloadFailure(appId)
    }

    private fun onDownloadAppletSuccess(appId: String) {
        FinAppAidlRouter.instance.notifyDownloadSuccess(appId)
    }

    /**
     * Maps the server's error string to a title and message resource and asks the router to show
     * them; any string not listed gets the generic service-exception pair.
     */
    private fun onGetAppletInfoFailure(context: Context, appId: String, errorCode: String) {
        val title: String
        val message: String
        when (errorCode) {
            "FS_COOPERATION_TERMINATED" -> {
                title = context.getString(R.string.fin_applet_cooperation_terminated_title)
                message = context.getString(R.string.fin_applet_cooperation_terminated_message)
            }
            "FS_APP_PAY_EXPIRE" -> {
                title = context.getString(R.string.fin_applet_applet_pay_expire_title)
                message = context.getString(R.string.fin_applet_applet_pay_expire_message)
            }
            "FS_SERVICE_UNAVAILABLE" -> {
                title = context.getString(R.string.fin_applet_service_unavailable_title)
                message = context.getString(R.string.fin_applet_service_unavailable_message)
            }
            "FS_BIND_PAY_EXPIRE" -> {
                title = context.getString(R.string.fin_applet_bind_pay_expire_title)
                message = context.getString(R.string.fin_applet_bind_pay_expire_message)
            }
            "MOP_SDK_FINGERPRINT_CHECK_FAIL" -> {
                title = context.getString(R.string.fin_applet_mop_sdk_fingerprint_check_fail_title)
                message = context.getString(R.string.fin_applet_mop_sdk_fingerprint_check_fail_message)
            }
            else -> {
                title = context.getString(R.string.fin_applet_service_exception_title)
                message = context.getString(R.string.fin_applet_service_exception_message)
            }
        }
        FinAppAidlRouter.instance.showAlert(appId, title, message)
    }

    private fun onGetAppletInfoSuccess(appId: String, appInfo: FinAppInfo, isDownloading: Boolean) {
        // The router takes the info as a JSON string, so it is serialized with the shared Gson
        // instance from Singletons.
        val json = Singletons.getGson().toJson(appInfo)
        FinAppAidlRouter.instance.notifyAppletInfo(appId, json, isDownloading)
    }

    private fun saveApplet(applet: FinApplet) {
        // Replaces any existing row with the same key in one transaction; nothing is saved when
        // there is no DAO session.
        getFinAppletDao()?.insertOrReplaceInTx(applet)
    }

    /**
     * Must be called before startApp: it sets archivePath first and then starts the periodic
     * update check, which already uses it.
     */
    fun initialize() {
        checkDir()
        intervalCheckForUpdates()
    }

}
