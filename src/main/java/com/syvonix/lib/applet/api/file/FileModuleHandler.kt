package com.syvonix.lib.applet.api.file

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.statusbar.JsonUtils
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.modules.documentviewer.DocumentViewerActivity
import com.syvonix.lib.applet.modules.media.MediaDataItem
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.utils.FileSizeUtils
import com.syvonix.lib.applet.utils.FileUtils
import com.syvonix.lib.applet.utils.PreferenceProperty
import com.syvonix.lib.applet.utils.ResourceUtils
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 文件相关接口处理类
 *
 */
class FileModuleHandler(
    private val context: Context,
    private val apiListener: ApiListener
) {
    /**
     * A single worker thread, so batches of picked files are copied one at a time, in the order
     * their results arrive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 文件选择回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        // Only 0x01, the code chooseMessageFile uses, is handled; any other code leaves the
        // callback uncalled.
        when (requestCode) {
            0x01 -> if (resultCode == Activity.RESULT_OK) {
                val dataList = MediaDataItem.fromIntent(data)
                // Items are read from the intent first; only when that gives null or an empty list
                // is the extras bundle tried.
                val mediaData =
                    if (dataList.isNullOrEmpty()) {
                        MediaDataItem.fromBundle(data?.extras)
                    } else {
                        dataList
                    }
                val selectedList = MediaDataItem.resolveItems(context, mediaData)
                // Copying can be slow, so it runs on the executor; handleChooseMessageFileResult
                // posts its callback back to the UI thread.
                executor.execute { handleChooseMessageFileResult(selectedList, callback) }
            } else {
                callback.onFail()
            }
        }
    }

    /**
     * 获取文件信息
     */
    fun getFileInfo(param: JSONObject, callback: ICallback) {
        val filePath = param.optString("filePath")
        var digestAlgorithm = param.optString("digestAlgorithm")
        // A missing or blank algorithm means md5; any other value, not just "sha1", leads to the
        // SHA-1 branch below.
        if (digestAlgorithm.isBlank()) {
            digestAlgorithm = "md5"
        }
        if (!TextUtils.isEmpty(filePath)) {
            val localPath = toLocalPath(filePath)
            val file = File(localPath)
            // A blank path, a missing file or an exception while building the result all fall
            // through to the single onFail at the end.
            if (file.exists()) {
                try {
                    val size = FileSizeUtils.getFileSize(file)
                    val result = JSONObject()
                    result.put("size", size)
                    if ("md5" == digestAlgorithm) {
                        result.put("digest", FileUtils.getFileMd5(file))
                    } else {
                        result.put("digest", FileUtils.getFileSha1(localPath))
                    }
                    callback.onSuccess(result)
                    // Returning here keeps the shared onFail below from also being called.
                    return
                } catch (e1: Exception) {
                    FinAppTrace.e("FileModuleHandler", "getFileInfo assemble result exception!")
                }

            }
        }
        callback.onFail()
    }

    /**
     * 获取本地已保存的文件信息
     */
    fun getSavedFileInfo(param: JSONObject, callback: ICallback) {
        val filePath = param.optString("filePath")
        if (!TextUtils.isEmpty(filePath)) {
            val localPath = toLocalPath(filePath)
            try {
                val size = FileSizeUtils.getFileSize(File(localPath))
                val fileName = File(localPath).name
                // Reads the save time that saveFile stored under the stored file's name; it stays
                // -1 when no time was recorded for that name.
                val createTime by PreferenceProperty(context, fileName, -1L)
                FinAppTrace.d("FileModuleHandler", "getSavedFileInfo createTime : $createTime")
                val result = JSONObject()
                result.put("size", size)
                result.put("createTime", createTime)
                callback.onSuccess(result)
                return
            } catch (e1: Exception) {
                FinAppTrace.e("FileModuleHandler", "getSavedFileInfo assemble result exception!")
            }

        }
        callback.onFail()
    }

    /**
     * 打开文档
     */
    fun openDocument(param: JSONObject, callback: ICallback) {
        val filePath = param.optString("filePath")
        if (filePath.isBlank()) {
            callback.onFail()
            return
        }

        var localPath = toLocalPath(filePath)
        if (!File(localPath).exists()) {
            // 文件不存在时，将路径中的 "store" 换成 "temp" 再查找
            val sb = StringBuilder()
            var index = 0
            // index counts the pieces, and "temp" goes before every piece except the first, so
            // each "store" in the path is replaced: "a/store/store_x.pdf" splits into "a/", "/",
            // "_x.pdf" and becomes "a/temp/temp_x.pdf".
            localPath.split("store").forEach {
                if (++index > 1) {
                    sb.append("temp")
                }
                sb.append(it)
            }

            localPath = sb.toString()
            if (!File(localPath).exists()) {
                callback.onFail()
                return
            }
        }

        // Success is reported as soon as the viewer is launched, not after the document is shown.
        DocumentViewerActivity.launcher.startViewer(context, localPath, "")
        callback.onSuccess(null)
    }

    /**
     * 删除该本地已保存的文件
     */
    fun removeSavedFile(param: JSONObject, callback: ICallback) {
        val filePath = param.optString("filePath")
        val localPath = toLocalPath(filePath)
        val tempFile = File(localPath)
        // The && chain means delete is tried only after the file exists and its canonical path is
        // inside the store directory.
        if (tempFile.exists() && isInDirectory(tempFile, getSavedDirectory()) && tempFile.delete()) {
            callback.onSuccess(null)
        } else {
            callback.onFail()
        }
    }

    /**
     * 保存文件
     */
    fun saveFile(param: JSONObject, callback: ICallback) {
        val tempFilePath = param.optString("tempFilePath")
        if (tempFilePath.isBlank()) {
            callback.onFail()
            return
        }
        var filePath = tempFilePath
        if (filePath.startsWith("finfile://")) {
            filePath = File(apiListener.getAppConfig().getLocalFileAbsolutePath(context, tempFilePath)).absolutePath
        } else {
            if (filePath.startsWith("file:")) filePath = filePath.substring(5)
            if (!isInDirectory(File(filePath), apiListener.getAppConfig().getMiniAppTempPath(context))) {
                callback.onFail()
                return
            }
        }

        val tempFile = File(filePath)
        if (!TextUtils.isEmpty(filePath) && tempFile.exists() && tempFile.isFile) {
            val savedFileDir = getSavedDirectory()
            // The name is "store_" plus the content's MD5 plus the suffix, so saving the same
            // content with the same suffix again targets the same stored file and refreshes its
            // save time.
            val storeFileName = StringBuilder().apply {
                append("store_")
                append(FileUtils.getFileMd5(tempFile))
                append(FileUtils.getFileSuffix(filePath))
            }.toString()
            val storeFilePath = "$savedFileDir${File.separator}$storeFileName"
            val saveSuccess = FileUtils.copyFile(filePath, storeFilePath)
            if (saveSuccess) {
                val storeFile = File(storeFilePath)
                // Assigning the delegated property writes the current time to preferences under
                // storeFileName, the key getSavedFileInfo reads back.
                var saveTime by PreferenceProperty(context, storeFileName, -1L)
                saveTime = System.currentTimeMillis()
                FinAppTrace.d("FileModuleHandler", "saveFile saveTime : $saveTime")

                if (storeFile.exists()) {
                    try {
                        val result = JSONObject()
                        result.put("savedFilePath", "finfile://" + storeFileName)
                        callback.onSuccess(result)
                        return
                    } catch (e1: Exception) {
                        FinAppTrace.e("FileModuleHandler", "saveFile assemble result exception!")
                    }

                }
            }
        }

        callback.onFail()
    }

    /**
     * 该小程序本地已保存文件列表
     *
     */
    fun getSavedFileList(callback: ICallback) {
        val storeDir = File(getSavedDirectory())
        val result = JSONObject()
        val fileList = JSONArray()
        // listFiles gives null when the directory cannot be read, which leaves the list empty;
        // every entry, directories too, is listed.
        storeDir.listFiles()?.forEach {
            fileList.put(it.toFileUrl())
        }
        try {
            result.put("fileList", fileList)
            callback.onSuccess(result)
        } catch (e: JSONException) {
            FinAppTrace.e("FileModuleHandler", "getSavedFileList assemble result exception!")
            callback.onFail()
        }
    }

    /**
     * 选取文件
     */
    fun chooseMessageFile(param: JSONObject, callback: ICallback) {
        // An Activity is needed to ask for permissions and start the picker, so any other context
        // fails at once.
        val activity = context as? Activity ?: run {
            callback.onFail()
            return
        }
        // After both storage permissions are granted, a GET_CONTENT picker starts with multiple
        // selection when count is above 1 and a MIME filter from type; refusal or disabled
        // requests report failure.
        activity.checkPermissions(*arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
            granted = {
                if (JsonUtils.isEmpty(param)) {
                    // An empty param fails even after the permissions were granted.
                    callback.onFail()
                    return@checkPermissions
                }
                val count = param.optInt("count")
                val type = param.optString("type")
                val extension = param.optJSONArray("extension")
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1)
                val mimeType = when (type) {
                    "video" -> "video/*"
                    "image" -> "image/*"
                    "file" -> "application/*"
                    else -> "*/*"
                }
                intent.type = mimeType
                (context as Activity).startActivityForResult(intent, 0x01)
            },
            refuseAny = {
                callback.onFail()
            },
            disableRequestPermissions = {
                callback.onFail()
            })
    }

    /**
     * Creates the store directory on demand so it can be copied into, listed or checked against.
     */
    private fun getSavedDirectory(): String {
        val savedFileDir = File(apiListener.getAppConfig().getMiniAppStorePath(context))
        if (!savedFileDir.exists()) {
            savedFileDir.mkdirs()
        }
        return savedFileDir.absolutePath
    }

    private fun File.toFileUrl(): String {
        return "finfile://" + name
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the trailing separator
     * keeps a sibling such as "store2" from matching "store"; any exception counts as outside.
     */
    private fun isInDirectory(file: File, dirPath: String): Boolean {
        return try {
            val dir = File(dirPath).canonicalFile
            file.canonicalFile.path.startsWith(dir.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Every caller path in this class is resolved here by the app config.
     */
    private fun toLocalPath(path: String): String {
        return apiListener.getAppConfig().getLocalFileAbsolutePath(context, path)
    }

    /**
     * Copies each picked item into the temp directory and reports a list of path, size, name, type
     * and time for each.
     */
    private fun handleChooseMessageFileResult(items: List<MediaDataItem>, callback: ICallback) {
        try {
            val result = JSONObject()

            val tempFileList = JSONArray()
            for (item in items) {
                val type: String
                val mimeType = item.getMimeType(context)
                // MIME types starting with "image" or "video" keep that category; everything else,
                // null included, is "file".
                type = if (mimeType?.startsWith("image") == true) {
                    "image"
                } else if (mimeType?.startsWith("video") == true) {
                    "video"
                } else {
                    "file"
                }
                val resource = ResourceUtils.openResource(context, item.getUri(), mimeType)
                // The list's current length is added to the time, so items copied within the same
                // millisecond still get distinct names, e.g. "tmp_<millis>_0" then
                // "tmp_<millis>_1".
                var fileId = "tmp_" + System.currentTimeMillis() + "_" + tempFileList.length()
                var fileSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                if (fileSuffix.isNullOrBlank()) {
                    // 无法识别扩展名时，取 MIME 类型中 "/" 之后的部分
                    if (mimeType.indexOf("/") >= 0) {
                        fileSuffix = mimeType.substring(mimeType.indexOf("/") + 1)
                    }
                }
                // With no suffix the file keeps the bare id; otherwise a MIME type "type/xyz"
                // unknown to MimeTypeMap gives "tmp_<millis>_0.xyz".
                if (fileSuffix != null && !fileSuffix.isBlank()) {
                    fileId = "${fileId}.${fileSuffix}"
                }
                val filePath = FileUtils.writeToFile(resource?.inputStream, apiListener.getAppConfig().getMiniAppTempPath(context), fileId, mimeType)
                val file = File(filePath)
                val fileExists = file.exists()
                FinAppTrace.e("FileModuleHandler", "handleChooseMessageFileResult savedFile exists : $fileExists")
                if (fileExists) {
                    val tempFile = JSONObject()
                    tempFile.put("path", "finfile://" + fileId)
                    tempFile.put("size", FileUtils.getFileSize(filePath))
                    tempFile.put("name", item.getName(context))
                    tempFile.put("type", type)
                    tempFile.put("time", file.lastModified())
                    tempFileList.put(tempFile)
                } else {
                    // One missing copy fails the whole batch; files already written for earlier
                    // items are left in the temp directory.
                    context.runOnUiThread {
                        callback.onFail()
                    }
                    return
                }
            }
            result.put("tempFiles", tempFileList)
            FinAppTrace.d("FileModuleHandler", "handleChooseMessageFileResult : $tempFileList")
            context.runOnUiThread {
                callback.onSuccess(result)
            }
        } catch (e: Exception) {
            FinAppTrace.e("FileModuleHandler", "handleChooseMessageFileResult : ${e.localizedMessage}")
            context.runOnUiThread {
                callback.onFail()
            }
        }
    }
}
