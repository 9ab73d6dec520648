/*
 * Lets a web page's file input pick files from the gallery or capture a photo or video, then
 * returns the chosen Uris to the WebView. Either onShowFileChooser or openFileChooser stores the
 * page's callback, and onFileChooser reads the accepted MIME types. It then either launches a
 * picker or the camera directly, or offers the choices in a bottom sheet. Each launch passes a
 * permission check and goes through startActivityForResult on the hosting activity, which must
 * forward its results to onActivityResult here. That method routes by request code to the file or
 * camera handler, which delivers the Uris to whichever callback is pending and then clears it;
 * cancel, refusal or dismissal answers null instead.
 */
package com.syvonix.lib.applet.page.view.webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.MenuItem
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetItem
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.utils.FileUtils
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient.FileChooserParams

internal class FinWebViewFilePicker(private val activity: Activity) {

    /**
     * Output Uri handed to the camera app. It is kept here because the capture result intent is
     * not read, so handleCameraResult delivers this stored value.
     */
    private var cameraImageFileUri: Uri? = null
    private var cameraVideoFileUri: Uri? = null

    /**
     * Only one of these is expected to be pending at a time: the single-Uri callback from
     * openFileChooser or the array callback from onShowFileChooser. Setting both to null ends the
     * request.
     */
    private var valueCallback: ValueCallback<Uri?>? = null
    private var valueCallbackAboveL: ValueCallback<Array<Uri>?>? = null

    companion object {
        /**
         * Request codes that the host activity must pass unchanged to onActivityResult so the
         * result reaches the right handler.
         */
        const val REQ_CODE_FILE_CHOOSER = 1
        const val REQ_CODE_TAKE_PHOTO = 2
        const val REQ_CODE_TAKE_VIDEO = 3
    }

    fun onShowFileChooser(
        valueCallbackAboveL: ValueCallback<Array<Uri>?>?,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Stored before choosing so that every later path, including cancel, can answer it.
        this.valueCallbackAboveL = valueCallbackAboveL
        val params = fileChooserParams
        val acceptTypes = params.acceptTypes
        val list = acceptTypes?.toList()
        onFileChooser(
            list,
            params.mode == FileChooserParams.MODE_OPEN_MULTIPLE,
            params.isCaptureEnabled
        )
        // Returning true tells the WebView that this object takes over the callback and will
        // invoke it later.
        return true
    }

    fun openFileChooser(
        valueCallback: ValueCallback<Uri?>,
        acceptType: String,
        capture: String
    ) {
        this.valueCallback = valueCallback
        //这里默认传进来是单个文件
        onFileChooser(listOf(acceptType), false, "camera" == capture)
    }

    private fun onFileChooser(
        acceptTypes: List<String?>?,
        multiple: Boolean,
        captureEnabled: Boolean
    ) {
        var hasImage = false
        var hasVideo = false
        acceptTypes?.forEach {
            if (it?.startsWith("image/") == true) {
                hasImage = true
            } else if (it?.startsWith("video/") == true) {
                hasVideo = true
            }
        }

        val albumStr = activity.getString(R.string.fin_applet_album)
        val takePhotoStr = activity.getString(R.string.fin_applet_take_photo)
        val takeVideoStr = activity.getString(R.string.fin_applet_take_video)
        when {
            hasImage && hasVideo -> {
                val list = if (captureEnabled) {
                    listOf(takePhotoStr to { takePhoto() }, takeVideoStr to { takeVideo() })
                } else {
                    listOf(
                        albumStr to { chooseFile(arrayOf("image/*", "video/*"), multiple) },
                        takePhotoStr to { takePhoto() },
                        takeVideoStr to { takeVideo() })
                }
                showBottomSheet(list)
            }
            hasImage -> {
                // With image-only types and capture on, the sheet is skipped and the camera opens
                // straight away.
                if (captureEnabled) {
                    takePhoto()
                    return
                }
                showBottomSheet(
                    listOf(
                        albumStr to { chooseFile(arrayOf("image/*"), multiple) },
                        takePhotoStr to { takePhoto() })
                )
            }
            hasVideo -> {
                if (captureEnabled) {
                    takeVideo()
                    return
                }
                showBottomSheet(
                    listOf(
                        albumStr to { chooseFile(arrayOf("video/*"), multiple) },
                        takeVideoStr to { takeVideo() })
                )
            }
            else -> {
                chooseFile(arrayOf("*/*"), multiple)
            }
        }
    }

    /**
     * Each pair is a label and its action. The label's list index becomes the menu item id, so the
     * selection can look the action up again.
     */
    private fun showBottomSheet(d: List<Pair<String, () -> Unit>>) {
        val menuItems = mutableListOf<BottomSheetItem>()
        d.mapIndexed {index,  pair ->
            menuItems.add(BottomSheetItem(activity, index, pair.first, null))
        }
        val cancelStr = activity.getString(R.string.fin_applet_cancel)
        // Cancel gets id d.size, one past the last action; with three actions the ids are 0, 1 and
        // 2, and cancel is 3.
        menuItems.add(BottomSheetItem(activity, d.size, cancelStr, null))
        BottomSheet.Builder(activity)
            .setMenuItems(menuItems)
            .setListener(object : BottomSheetListener {

                // Set once an action runs, so the dismissal that follows does not cancel the
                // request that the action just started.
                var itemSelected = false

                override fun onSheetItemSelected(
                    bottomSheet: BottomSheet,
                    item: MenuItem,
                    any: Any?
                ) {
                    // Cancel is recognized by its title rather than by its id.
                    if (item.title.toString() == cancelStr) {
                        cancelFilePathCallback()
                    } else {
                        d[item.itemId].second()
                        itemSelected = true
                    }
                }

                override fun onSheetShown(
                    bottomSheet: BottomSheet,
                    any: Any?
                ) {
                }

                override fun onSheetDismissed(
                    bottomSheet: BottomSheet,
                    any: Any?,
                    dismissEvent: Int
                ) {
                    // Dismissing without choosing still has to answer the page; otherwise the
                    // callback would stay pending.
                    if (!itemSelected) {
                        cancelFilePathCallback()
                    }
                }
            })
            .show()
    }

    /**
     * Answering null tells the WebView that nothing was chosen. Both callbacks are cleared, so
     * onActivityResult ignores any later result.
     */
    private fun cancelFilePathCallback() {
        valueCallback?.onReceiveValue(null)
        valueCallback = null
        valueCallbackAboveL?.onReceiveValue(null)
        valueCallbackAboveL = null
    }

    /**
     * Runs only after the storage permissions are granted; any refusal, or being unable to ask,
     * cancels the request.
     */
    private fun chooseFile(types: Array<String>, allowMultiple: Boolean) {
        activity.checkPermissions(
            *arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            granted = {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                when {
                    types.size > 1 -> {
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
                    }
                    types.size > 0 -> {
                        intent.type = types.first()
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
                    }
                    else -> {
                        // Only reached with an empty array, which onFileChooser never passes.
                        intent.type = "*/*"
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("*/*"))
                    }
                }
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)

                this.activity.startActivityForResult(
                    intent,
                    REQ_CODE_FILE_CHOOSER
                )
            },
            refuseAny = ::cancelFilePathCallback,
            disableRequestPermissions = ::cancelFilePathCallback
        )
    }

    /**
     * Uses the Uri stored when the camera was launched. The array callback is preferred, and the
     * elvis reaches the single-Uri callback only when the array one is null. A null Uri delivers
     * nothing.
     */
    private fun handleCameraResult(imageUri: Uri?) {
        if (imageUri != null) {
            valueCallbackAboveL?.let {
                it.onReceiveValue(arrayOf(imageUri))
                valueCallbackAboveL = null
            } ?: valueCallback?.let {
                it.onReceiveValue(imageUri)
                valueCallback = null
            }
        }
    }

    /**
     * 处理选取文件
     */
    private fun handleFileChooserResult(resultCode: Int, intent: Intent?) {
        // Result for the single-Uri callback: the intent's data, or null when the result is not OK
        // or there is no intent.
        var results: Uri? = null
        if (intent != null && resultCode == Activity.RESULT_OK) {
            results = intent.data
        }
        if (valueCallbackAboveL != null) {
            intent?.let {
                val uri = it.dataString
                val clips = it.clipData
                var results: Array<Uri>? = null
                // A multiple selection comes back as clip data, with one Uri per item.
                if (clips != null) {
                    results = Array(clips.itemCount) {
                        clips.getItemAt(it).uri
                    }
                }
                // When the intent also carries a data string, it replaces the clip array with that
                // single parsed Uri.
                if (uri != null) {
                    results = arrayOf(Uri.parse(uri))
                }
                valueCallbackAboveL?.onReceiveValue(results)
                valueCallbackAboveL = null
            }
        } else {
            valueCallback?.let {
                it.onReceiveValue(results)
                valueCallback = null
            }
        }
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        activity.checkPermissions(
            *arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), granted = {
                cameraImageFileUri = when {
                    // Q and later get a Uri from FileUtils.createMediaUri; N up to Q wrap a new
                    // file with FileUtils.getUriForFile; older versions use a plain file Uri. The
                    // file name is the current time in milliseconds plus .jpg.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        FileUtils.createMediaUri(
                            activity,
                            "${System.currentTimeMillis()}.jpg",
                            "image/jpeg"
                        )
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        val imageFile =
                            FileUtils.createFile("${System.currentTimeMillis()}.jpg")
                        FileUtils.getUriForFile(activity, imageFile)
                    }
                    else -> {
                        val imageFile =
                            FileUtils.createFile("${System.currentTimeMillis()}.jpg")
                        Uri.fromFile(imageFile)
                    }
                }
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        cameraImageFileUri
                    )
                activity.startActivityForResult(
                    intent,
                    REQ_CODE_TAKE_PHOTO
                )
            },
            refuseAny = ::cancelFilePathCallback,
            disableRequestPermissions = ::cancelFilePathCallback)
    }

    /**
     * 拍视频
     */
    private fun takeVideo() {
        // Follows the same steps as takePhoto, but with an .mp4 name, "video/mp4" and the video
        // capture action, storing the target in cameraVideoFileUri.
        activity.checkPermissions(
            *arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), granted = {
                cameraVideoFileUri = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        FileUtils.createMediaUri(
                            activity,
                            "${System.currentTimeMillis()}.mp4",
                            "video/mp4"
                        )
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        val videoFile =
                            FileUtils.createFile("${System.currentTimeMillis()}.mp4")
                        FileUtils.getUriForFile(activity, videoFile)
                    }
                    else -> {
                        val videoFile =
                            FileUtils.createFile("${System.currentTimeMillis()}.mp4")
                        Uri.fromFile(videoFile)
                    }
                }
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        cameraVideoFileUri
                    )
                activity.startActivityForResult(
                    intent,
                    REQ_CODE_TAKE_VIDEO
                )
            },
            refuseAny = ::cancelFilePathCallback,
            disableRequestPermissions = ::cancelFilePathCallback)
    }

    /**
     * The host activity must call this with its results. A non-cancelled result with an unknown
     * request code changes nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each run returns false only when its callback exists, so the check is true, and the
        // result ignored, only when both callbacks are null.
        if (valueCallback?.run { false } != false && valueCallbackAboveL?.run { false } != false) {
            return
        }
        // A cancelled picker or camera answers null on whichever callback is pending.
        if (resultCode == Activity.RESULT_CANCELED) {
            cancelFilePathCallback()
            return
        }
        when (requestCode) {
            REQ_CODE_FILE_CHOOSER -> handleFileChooserResult(resultCode, data)
            REQ_CODE_TAKE_PHOTO -> handleCameraResult(cameraImageFileUri)
            REQ_CODE_TAKE_VIDEO -> handleCameraResult(cameraVideoFileUri)
        }
    }

}
