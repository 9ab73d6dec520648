/*
 * Implements the host-facing applet API by delegating to shared singletons. Starting goes through
 * FinAppClient.finAppManager. Closing, capturing and messaging go through FinAppAidlRouter to a
 * FinAppProcess looked up in FinAppProcessPool. Usage records come from a FinAppletDao re-read
 * from DaoSessionHolder on each access. Most calls whose dependency is absent return quietly, or
 * yield null or an empty list. Capture and JS calls become RxJava Singles whose subscribers
 * forward a binder-style callback into the emitter.
 */
package com.syvonix.lib.applet.api.impl

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.lib.applet.anim.Anim
import com.syvonix.lib.applet.anim.setActivityTransitionAnim as setAnim
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FinAppletDao
import com.syvonix.lib.applet.download.FinAppDownloader
import com.syvonix.lib.applet.ipc.ApiCallback
import com.syvonix.lib.applet.ipc.BitmapCallback
import com.syvonix.lib.applet.ipc.FinAppAidlRouter
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.FinAppProcessPool
import com.syvonix.lib.applet.sdk.api.IAppletApiManager
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.StorageUtil
import com.syvonix.lib.applet.db.DaoSessionHolder
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File
import java.util.Comparator

class AppletApiManagerImpl : IAppletApiManager {
    // Most recently used applets first, then the most frequently used ones
    private val comparatorLazy: Lazy<Comparator<FinApplet>> = lazy {
        object : Comparator<FinApplet> {
            override fun compare(o1: FinApplet, o2: FinApplet): Int {
                return o2.timeLastUsed.compareTo(o1.timeLastUsed)
            }
        }.thenByDescending {
            it.numberUsed
        }
    }

    override fun startApplet(context: Context, appId: String) {
        // When the client manager has not been set up, the call returns without starting anything
        // or reporting an error; the other overloads behave the same way.
        val finAppManager = FinAppClient.finAppManager ?: return
        finAppManager.startApp(context, appId)
    }

    override fun startApplet(
            context: Context,
            appId: String,
            requestCode: Int?,
            startParams: FinAppInfo.StartParams?
    ) {
        val finAppManager = FinAppClient.finAppManager ?: return
        finAppManager.startApp(context, appId, requestCode, startParams)
    }

    override fun startApplet(
            context: Context,
            appId: String,
            startParams: Map<String, String>
    ) {
        val finAppManager = FinAppClient.finAppManager ?: return
        // Only the map is passed, by name, so no request code or StartParams object is supplied on
        // this path.
        finAppManager.startApp(context, appId, startParams = startParams)
    }

    override fun closeApplet(appId: String) {
        // Ids with no registered process are ignored.
        FinAppProcessPool.getFinAppProcess(appId)?.also { finAppProcess ->
            FinAppAidlRouter.instance.closeApplet(finAppProcess)
        }
    }

    /**
     * Sends a close request for each process the pool currently reports.
     */
    override fun closeApplets() = FinAppProcessPool.getAppProcesses().forEach {
        FinAppAidlRouter.instance.closeApplet(it)
    }

    override fun finishRunningApplet(appId: String) {
        // Works from the appId alone, with no pool lookup, unlike closeApplet.
        FinAppAidlRouter.instance.removeProcess(appId)
    }

    override fun finishAllRunningApplets() {
        FinAppAidlRouter.instance.clearProcesses()
    }

    override fun getUsedApplet(appId: String): FinApplet? {
        // An applet counts as used only when its numberUsed is above zero. A stored record with a
        // count of 0 is treated like a missing one, and null is also returned when there is no DAO
        // session.
        val finAppletDao = finAppletDao ?: return null
        val applet = finAppletDao.load(appId)
        return if ((applet?.numberUsed ?: 0) > 0) applet else null
    }

    override fun getUsedApplets(): List<FinApplet> {
        // Yields an empty list when there is no DAO session. Otherwise unused records are dropped
        // before sorting with the shared comparator.
        return finAppletDao?.loadAll()
                ?.filter { it.numberUsed > 0 }
                ?.sortedWith(getFinAppletComparator())
                ?: emptyList()
    }

    override fun clearApplets() {
        // Running applets are finished before their storage is removed.
        finishAllRunningApplets()
        // The root and cache directories are deleted only when FinAppClient.application is set.
        // The DAO session is cleared in either case.
        FinAppClient.application?.also { application ->
            FileUtils.deleteFile(StorageUtil.getAppletsRootDir(application))
            FileUtils.deleteFile(StorageUtil.getAppletsCacheDir(application))
        }
        DaoSessionHolder.clear()
    }

    override fun removeUsedApplet(appId: String) {
        // Applets without a usage record are left alone.
        val usedApplet = getUsedApplet(appId) ?: return
        // The archive is the one FinAppDownloader saved, e.g. appId "a1", version "2" and sequence
        // 3 give ".../a1-2-3.zip".
        val appletPath = FinAppDownloader.buildDownloadPath(FinAppClient.finAppManager?.archivePath ?: "",
                FinAppDownloader.buildArchiveName(appId, usedApplet.version, usedApplet.sequence))
        // The database record is deleted only when File.delete reports success. If the archive is
        // already gone, the record stays.
        if (File(appletPath).delete()) {
            finAppletDao?.deleteByKey(appId)
        }
    }

    override fun removeAllUsedApplets() {
        val archPath = FinAppClient.finAppManager?.archivePath ?: ""
        val archDir = File(archPath)
        // When the archive path is missing or is not a directory, nothing is removed, including
        // the DAO records.
        if (!archDir.isDirectory) return
        // Only direct children are deleted, and File.delete does not remove a subdirectory that
        // still has contents.
        archDir.listFiles()?.forEach { it.delete() }
        finAppletDao?.deleteAll()
    }

    override fun getAppletSourcePath(context: Context, appId: String): String? {
        // Blank ids, whether empty or whitespace only, give null. Otherwise the path ends with a
        // separator, so callers can append a file name directly.
        return if (appId.isBlank()) null
        else StorageUtil.getMiniAppSourceDir(context, appId).absolutePath + File.separator
    }

    override fun getAppletTempPath(context: Context, appId: String): String? {
        return if (appId.isBlank()) null
        else StorageUtil.getMiniAppTempDir(context, appId).absolutePath + File.separator
    }

    override fun isUsedApplet(appId: String): Boolean {
        // Uses the same numberUsed > 0 rule as getUsedApplet but returns only the yes/no answer.
        return (finAppletDao?.load(appId)?.numberUsed ?: 0) > 0
    }

    override fun getCurrentAppletId(): String? {
        return FinAppProcessPool.getCurrentAppId()
    }

    override fun captureAppletPicture(appId: String): Single<Bitmap> {
        // The process is looked up now, at call time. The capture request itself is sent only when
        // the Single is subscribed. If no process matched, subscribing yields an error.
        return Single.create(CaptureSubscriber(FinAppProcessPool.getFinAppProcess(appId)))
    }

    override fun callJS(
            appId: String,
            eventName: String,
            data: String,
            webViewId: Int
    ): Single<String> {
        // As with capture, the process is resolved now and the JS call is sent only on
        // subscription.
        return Single.create(
                JsCallSubscriber(
                        FinAppProcessPool.getFinAppProcess(appId),
                        eventName,
                        data,
                        webViewId
                )
        )
    }

    override fun sendCustomEvent(appId: String, params: String) {
        //通知指定小程序
        val finAppProcess = FinAppProcessPool.getFinAppProcess(appId)
        // The event is dispatched as "onCustomEvent" with id 0. The callback results are only
        // logged, so the caller gets no outcome.
        if (finAppProcess != null) {
            FinAppAidlRouter.instance.dispatchServiceSubscribeCallback(
                    finAppProcess,
                    "onCustomEvent",
                    params,
                    0,
                    object : ApiCallback.ApiCallbackStub() {
                        override fun onSuccess(result: String?) {
                            FinAppTrace.d("sendCustomEvent:success")
                        }

                        override fun onFailure() {
                            FinAppTrace.d("sendCustomEvent:fail")
                        }

                        override fun onCancel() {
                            FinAppTrace.d("sendCustomEvent:cancel")
                        }
                    }
            )
        } else {
            FinAppTrace.e("sendCustomEvent,no applet process matched!")
        }
    }

    override fun setAppletHandler(appletHandler: IAppletHandler) {
        // Stored on the shared FinAppClient, so it replaces any handler set earlier through any
        // instance.
        FinAppClient.appletHandler = appletHandler
    }

    override fun setAppletLifecycleCallback(appletLifecycleCallback: IAppletLifecycleCallback) {
        FinAppClient.appletLifecycleCallback = appletLifecycleCallback
    }

    override fun setActivityTransitionAnim(anim: Anim) {
        setAnim(anim)
    }

    private fun getFinAppletComparator(): Comparator<FinApplet> =
            comparatorLazy.value

    /**
     * Read fresh on every access, so it follows DaoSessionHolder.clear() and becomes null while no
     * session exists.
     */
    private val finAppletDao: FinAppletDao?
        get() = DaoSessionHolder.getDaoSession()?.finAppletDao

    /**
     * Carries the call arguments captured at callJS time until subscription. The reply then
     * arrives through JsCallCallback.
     */
    private class JsCallSubscriber(
            private val process: FinAppProcess?,
            private val eventName: String,
            private val data: String,
            private val webViewId: Int
    ) : SingleOnSubscribe<String> {
        override fun subscribe(singleEmitter: SingleEmitter<String>) {
            // Fails the Single before anything is dispatched when callJS found no process.
            if (process == null) {
                singleEmitter.onError(
                        Throwable("Call js function failed, no applet process matched!")
                )
                return
            }
            FinAppAidlRouter.instance.dispatchWebSubscribeCallback(
                    process,
                    eventName,
                    data,
                    webViewId,
                    JsCallCallback(singleEmitter)
            )
        }
    }

    private class CaptureSubscriber(
            private val process: FinAppProcess?
    ) : SingleOnSubscribe<Bitmap> {
        override fun subscribe(emitter: SingleEmitter<Bitmap>) {
            // Fails the Single before any capture request is sent when no process was found.
            if (process == null) {
                emitter.onError(
                        Throwable(
                                "Capture bitmap failed, no applet process matched!"
                        )
                )
                return
            }
            FinAppAidlRouter.instance.capturePicture(process, CaptureCallback(emitter))
        }
    }

    private class CaptureCallback(
            private val emitter: SingleEmitter<Bitmap>
    ) : BitmapCallback.BitmapCallbackStub() {
        override fun onBitmap(bitmap: Bitmap?) {
            // A null bitmap becomes an error, because an RxJava Single cannot emit null.
            if (bitmap == null) emitter.onError(Throwable("Capture bitmap failed"))
            else emitter.onSuccess(bitmap)
        }
    }

    private class JsCallCallback(
            private val emitter: SingleEmitter<String>
    ) : ApiCallback.ApiCallbackStub() {
        override fun onSuccess(result: String?) {
            // A null result is emitted as an empty string, because a Single cannot carry null.
            emitter.onSuccess(result ?: "")
        }

        override fun onFailure() {
            emitter.onError(Throwable("Call js function failed!"))
        }

        override fun onCancel() {}
    }
}
