package com.syvonix.lib.applet.api.image

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MenuItem
import android.webkit.MimeTypeMap
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.statusbar.FileUtils as FileEncodeUtils
import com.syvonix.lib.applet.statusbar.FilePathUtils
import com.syvonix.lib.applet.statusbar.JsonUtils
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetItem
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.onPermissionDenied
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.utils.Base64FileUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.HexDigestUtils
import java.io.File
import java.util.ArrayList
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * 图片模块api处理。
 *
 */
class ImageModuleHandler(private val activity: Activity, private val apiListener: ApiListener) {

    companion object {
        private const val TAG = "ImageModuleHandler"
        /**
         * Request codes passed to startActivityForResult in chooseImage and matched again in
         * onActivityResult.
         */
        private const val REQUEST_ALBUM = 1
        private const val REQUEST_CAMERA = 2
    }

    /**
     * A single worker thread, so copies from successive onActivityResult calls run one after
     * another, never in parallel.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Set to the capture target's file path just before the camera is launched, and read back in
     * onActivityResult; null until a camera launch sets it.
     */
    private var cameraImagePath: String? = null

    /**
     * Any non-OK result counts as a cancel, whatever the request code; the picked paths are then
     * copied and reported by buildChooseImageResult.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel()
            return
        }

        // An unknown request code returns without calling the callback at all.
        val paths = when (requestCode) {
            REQUEST_ALBUM -> {
                if (data == null) {
                    callback.onFail()
                    return
                }

                // With multiple selection the picks come in clipData; a single pick comes in
                // data.data. Each uri is turned into a file path, which may be null and is skipped
                // later.
                val clipData = data.clipData
                if (clipData != null) {
                    (0 until clipData.itemCount)
                            .map { clipData.getItemAt(it) }
                            .map { it.uri }
                            .map {
                                FileUtils.getPath(activity, it)
                            }
                } else {
                    listOf(FileUtils.getPath(activity, data.data))
                }
            }
            REQUEST_CAMERA -> {
                // Empty when no camera launch has set a target in this handler instance.
                if (TextUtils.isEmpty(cameraImagePath)) {
                    callback.onFail()
                    return
                } else {
                    listOf(cameraImagePath!!)
                }
            }
            else -> return
        }

        // Copying can be slow, so it runs off the calling thread, and buildChooseImageResult posts
        // the outcome back to the UI thread.
        executor.execute {
            buildChooseImageResult(paths, callback)
        }
    }

    fun compressImage(param: JSONObject, callback: ICallback) {
        val path = param.optString("src")
        if (path.isBlank()) {
            callback.onFail()
            return
        }

        // The MIME type comes only from the extension: data.txt gives text/plain and an unknown
        // extension gives null, and both fail here.
        val ext = FilePathUtils.getFileExt(path)
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        if (mime?.startsWith("image/") != true) {
            callback.onFail()
            return
        }

        val finAppConfig = apiListener.getAppConfig()
        val realPath = if (path.startsWith("finfile://")) {
            finAppConfig.getLocalFileAbsolutePath(activity, path)
        } else {
            val sourcePath = finAppConfig.getMiniAppSourcePath(activity)
            val sourceFilePath = "${sourcePath}${path.removePrefix("/")}"
            // Refuses paths that escape the source directory once canonicalised, for example
            // ../../x.png.
            if (!isInsideDir(sourcePath, sourceFilePath)) {
                callback.onFail()
                return
            }
            sourceFilePath
        }

        // The name is an MD5 of the resolved path, so compressing the same source again overwrites
        // one temp file instead of adding another.
        val tempFileName = "tmp_${HexDigestUtils.md5("compressImage_$realPath")}.$ext"
        val tempFile = File(apiListener.getAppConfig().getMiniAppTempPath(activity), tempFileName)
        // Formats that allow quality compression use the quality parameter (default 80); others go
        // through compressByScale with a scale of 2.
        if (FileUtils.canCompressByQuality(realPath)) {
            val quality = param.optInt("quality", 80)
            FileUtils.compressByQuality(realPath, tempFile.absolutePath, quality)
        } else {
            val scale = 2
            FileUtils.compressByScale(realPath, tempFile.absolutePath, scale)
        }

        val result = JSONObject().put("tempFilePath", "finfile://${tempFileName}")
        callback.onSuccess(result)
    }

    fun getLocalImageData(param: JSONObject, callback: ICallback) {
        val path = param.optString("path")
        if (path.isBlank()) {
            callback.onFail()
            return
        }

        val file = apiListener.getAppConfig().getLocalFile(activity, path)
        // As in compressImage: other than a finfile, only the applet's own files are read.
        if (!path.startsWith("finfile://") && !isInsideDir(apiListener.getAppConfig().getMiniAppSourcePath(activity), file.path)) {
            callback.onFail()
            return
        }
        // A missing file is the only failure here that carries an errMsg for the applet.
        if (!file.exists()) {
            val errMsg = "图片不存在, path:$path"
            callback.onFail(JSONObject().put("errMsg", errMsg))
            return
        }

        val ext = FilePathUtils.getFileExt(path)
        val action = if ((ext.isNullOrBlank())) "*" else ext
        val base64 = FileEncodeUtils.toBase64(file)
        val result = JSONObject().put("localData", "data:image/$action;base64,$base64")
        callback.onSuccess(result)
    }

    /**
     * Opens the media viewer on the urls array, starting at the entry that equals current.
     */
    fun previewImage(param: JSONObject, callback: ICallback) {
        val current = param.optString("current", "")
        val urls = param.optJSONArray("urls")
        if (urls == null || urls.length() == 0) {
            FinAppTrace.w(TAG, "urls is null")
            callback.onFail()
            return
        }

        // index stays 0 when current matches nothing. It counts kept entries only, so blank URLs
        // earlier in the array do not shift it.
        var index = 0
        val urlList = ArrayList<String?>()
        for (i in 0 until urls.length()) {
            val url = urls.optString(i)
            if (TextUtils.isEmpty(url)) {
                continue
            }

            // If current occurs more than once, the last match wins.
            if (url == current) {
                index = urlList.size
            }

            var urlItem: String?
            if (url.startsWith("finfile://")) {
                urlItem = apiListener.getAppConfig().getLocalFileAbsolutePath(activity, url)
            } else if (Base64FileUtils.isBase64Image(url)) {
                // The same base64 string gives the same MD5 name, so repeating a preview writes to
                // the same temp path.
                val tempFileName = "tmp_${HexDigestUtils.md5("previewImage_$url")}"
                val path = apiListener.getAppConfig().getMiniAppTempPath(activity) + tempFileName
                // base64保存临时文件
                val imgRaw = Base64FileUtils.normalizeBase64(url)
                val imgFile = Base64FileUtils.saveBase64ToFile(imgRaw, path)
                // If saving fails the entry is null, but it is still added, so positions keep
                // matching index.
                urlItem = imgFile?.absolutePath
            } else {
                urlItem = url
            }

            urlList.add(urlItem)
        }

        val imgList = ArrayList<MediaViewerData>()
        urlList.forEach { imgList.add(MediaViewerData(1, it)) }

        // The callback succeeds as soon as the viewer is started; it does not wait for the viewer
        // to close.
        MediaViewerActivity.Companion().start(
            activity,
            imgList,
            index,
            null,
            apiListener.getAppConfig().getMiniAppStorePath(activity)
        )
        callback.onSuccess(null)
    }

    /**
     * The work is wrapped in block so that it runs only after storage permissions are granted.
     */
    fun saveImageToAlbum(param: JSONObject, callback: ICallback) {
        val block: () -> Unit = block@{
            if (JsonUtils.isEmpty(param)) {
                callback.onFail()
                return@block
            }

            val filePath = param.optString("filePath")
            if (filePath.isBlank()) {
                callback.onFail()
                return@block
            }
            val file = apiListener.getAppConfig().getLocalFile(activity, filePath)
            if (!file.exists()) {
                callback.onFail()
                return@block
            }

            // Only files for which FileUtils.getMimeType reports an image/ type are saved; null or
            // blank also fails.
            val mimeType = FileUtils.getMimeType(activity, Uri.fromFile(file))
            if (mimeType.isNullOrBlank() || !mimeType.startsWith("image/")) {
                callback.onFail()
                return@block
            }

            // The target is the public Downloads directory, and mkdirs creates it if it is
            // missing.
            val appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!appDir.exists()) {
                appDir.mkdirs()
            }
            // The name is the current time in milliseconds plus the source suffix, so two saves
            // collide only when made in the same millisecond.
            val tempFileName = "${System.currentTimeMillis()}${FileUtils.getFileSuffix(filePath)}"
            val saveImage = FileUtils.saveToPublicDirectory(activity, file, appDir, tempFileName, mimeType)
            if (saveImage) {
                callback.onSuccess(null)
            } else {
                callback.onFail()
            }
        }

        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // No rationale, the default denied handling, and onFail for both a refused request and a
        // disabled request.
        checkPermissions(activity, permissions, block, null, null, {
            callback.onFail()
        }, {
            callback.onFail()
        })
    }

    /**
     * Shows a bottom sheet with the sources listed in sourceType plus a cancel entry, then
     * launches the chosen picker; results arrive later through onActivityResult.
     */
    fun chooseImage(param: JSONObject, callback: ICallback) {
        val sourceTypeArray = param.optJSONArray("sourceType")
        if (sourceTypeArray == null) {
            callback.onFail()
            return
        }

        val sourceTypeCount = sourceTypeArray.length()
        if (sourceTypeCount < 1) {
            callback.onFail()
            return
        }
        val items = ArrayList<BottomSheetItem>()
        // Item ids are array positions, and an unknown source type adds no item but still uses up
        // its index. For ["camera","foo"], camera gets id 0 and cancel gets id 2.
        for (i in 0 until sourceTypeCount) {
            val sourceType = sourceTypeArray.optString(i)
            if ("album" == sourceType) {
                items.add(
                    BottomSheetItem(
                        activity,
                        i,
                        activity.getString(R.string.fin_applet_album),
                        null
                    )
                )
            } else if ("camera" == sourceType) {
                items.add(
                    BottomSheetItem(
                        activity,
                        i,
                        activity.getString(R.string.fin_applet_camera),
                        null
                    )
                )
            }
        }

        // Cancel takes id sourceTypeCount, one past the last position, so it never clashes with a
        // source item.
        items.add(
            BottomSheetItem(
                activity,
                sourceTypeCount,
                activity.getString(R.string.fin_applet_cancel),
                null
            )
        )

        // count is used only to allow multiple album selection when it is above 1 (default 9).
        val count = param.optInt("count", 9)

        BottomSheet.Builder(activity)
            .setMenuItems(items)
            .setListener(object : BottomSheetListener {
                // Marks that an item was chosen, so onSheetDismissed reports onCancel only when
                // the sheet closes without a choice.
                private var handled = false

                override fun onSheetItemSelected(bottomSheet: BottomSheet, menuItem: MenuItem, o: Any?) {
                    handled = true
                    // The choice is matched by its visible title against the same string resources
                    // used to build the items, not by item id.
                    val result = menuItem.title.toString()
                    when {
                        result == activity.getString(R.string.fin_applet_cancel) -> {
                            callback.onCancel()
                        }
                        result == activity.getString(R.string.fin_applet_album) -> {
                            checkPermissions(
                                activity,
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ),
                                {
                                    val imgIntent = Intent(Intent.ACTION_GET_CONTENT)
                                    imgIntent.type = "image/*"
                                    imgIntent.putExtra(
                                        Intent.EXTRA_MIME_TYPES,
                                        arrayOf("image/*")
                                    )
                                    imgIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
                                    activity.startActivityForResult(imgIntent, REQUEST_ALBUM)
                                },
                                null,
                                null,
                                {
                                    callback.onFail()
                                },
                                {
                                    callback.onFail()
                                }
                            )
                        }
                        result == activity.getString(R.string.fin_applet_camera) -> {
                            checkPermissions(
                                activity,
                                arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ),
                                {
                                    val msgIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    val imgUri: Uri
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        imgUri = FileUtils.createMediaUri(
                                            activity,
                                            "${System.currentTimeMillis()}.jpg",
                                            "image/jpeg"
                                        )!!
                                        // cameraImagePath must be set before the launch so that
                                        // onActivityResult can find the capture.
                                        cameraImagePath = FileUtils.getPath(activity, imgUri)
                                    } else {
                                        val imgFile: File
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imgFile = FileUtils.createFile(
                                                "${System.currentTimeMillis()}.jpg"
                                            )
                                            imgUri = FileUtils.getUriForFile(activity, imgFile)
                                        } else {
                                            imgFile = FileUtils.createFile(
                                                "${System.currentTimeMillis()}.jpg"
                                            )
                                            imgUri = Uri.fromFile(imgFile)
                                        }

                                        cameraImagePath = imgFile.absolutePath
                                    }
                                    // EXTRA_OUTPUT makes the camera write the full image to imgUri
                                    // rather than returning it in the result intent.
                                    msgIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                                    activity.startActivityForResult(msgIntent, REQUEST_CAMERA)
                                },
                                null,
                                null,
                                {
                                    callback.onFail()
                                },
                                {
                                    callback.onFail()
                                }
                            )
                        }
                    }
                }

                override fun onSheetShown(bottomSheet: BottomSheet, o: Any?) {
                }

                // Fires after a selection as well, which is why handled is checked.
                override fun onSheetDismissed(bottomSheet: BottomSheet, o: Any?, event: Int) {
                    if (!handled) {
                        callback.onCancel()
                    }
                }
            })
            .show()
    }

    /**
     * The calls above pass the activity and every callback in order; a null denied keeps the
     * default settings prompt.
     */
    private fun checkPermissions(
        activity: Activity,
        permissions: Array<String>,
        granted: () -> Unit,
        showRationale: ((Activity, Array<out String>, () -> Unit) -> Unit)?,
        denied: ((Activity) -> Unit)?,
        refuseAny: () -> Unit,
        disableRequestPermissions: () -> Unit
    ) = activity.checkPermissions(
        *permissions,
        granted = granted,
        showRationale = showRationale,
        denied = denied ?: ::onPermissionDenied,
        refuseAny = refuseAny,
        disableRequestPermissions = disableRequestPermissions
    )

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. A separator is
     * added to the base so that /data/app does not match /data/app2/x, and any IO error counts as
     * outside.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        return try {
            val basePath = File(baseDir).canonicalPath.trimEnd(File.separatorChar) + File.separator
            File(path).canonicalPath.startsWith(basePath)
        } catch (e: Exception) {
            false
        }
    }

    private fun buildChooseImageResult(paths: List<String?>, callback: ICallback) {
        val tempFilePaths = JSONArray()
        val tempFiles = JSONArray()
        try {
            paths.forEach {
                if (it.isNullOrBlank()) {
                    return@forEach
                }
                var path = ""
                val obj = JSONObject()
                // For example, /sdcard/a.jpg becomes tmp_ plus the MD5 of
                // chooseImage_/sdcard/a.jpg plus the .jpg suffix, so picking the same file again
                // reuses the name.
                val name = "tmp_${HexDigestUtils.md5("chooseImage_$it")}${FileUtils.getFileSuffix(it)}"
                val destFile = File(apiListener.getAppConfig().getMiniAppTempPath(activity), name)
                val copySuccess = FileUtils.copyFile(it, destFile.absolutePath)
                if (copySuccess) {
                    path = "finfile://$name"
                    tempFilePaths.put(path)
                    obj.put("path", path)
                    // path is switched to the real file so that the size below is read from the
                    // copy.
                    path = destFile.absolutePath
                } else {
                    path = "file:$it"
                    tempFilePaths.put(path)
                    obj.put("path", path)
                    path = it
                }
                obj.put("size", FileUtils.getFileSize(path))
                tempFiles.put(obj)
            }
            val result = JSONObject()
            result.put("tempFilePaths", tempFilePaths)
            result.put("tempFiles", tempFiles)

            // This runs on the executor thread, so callbacks are posted to the UI thread; any
            // exception while building the result ends in onFail.
            activity.runOnUiThread { callback.onSuccess(result) }
        } catch (ex: Exception) {
            FinAppTrace.e(TAG, "chooseImage assemble result exception!")
            activity.runOnUiThread { callback.onFail() }
        }
    }

}
