package com.syvonix.lib.applet.modules.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

/**
 * One file picked through ACTION_GET_CONTENT (chooseMessageFile): its URI, with the name and MIME
 * type the content resolver reports for it.
 */
data class MediaDataItem(private val uri: Uri) {

    fun getUri(): Uri = uri

    /**
     * The resolver's type, else the one of the URI's extension, else application/octet-stream.
     */
    fun getMimeType(context: Context): String =
        context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
            ?: "application/octet-stream"

    /**
     * The resolver's display name, else the URI's last path segment.
     */
    fun getName(context: Context): String =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment.orEmpty()

    companion object {

        /**
         * The picked URIs: several in the clip data (multiple selection), else the one in the
         * data; null when the intent carries none.
         */
        @JvmStatic
        fun fromIntent(intent: Intent?): List<MediaDataItem>? {
            val clipData = intent?.clipData
            if (clipData != null) {
                return (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri?.let(::MediaDataItem) }
            }
            return intent?.data?.let { listOf(MediaDataItem(it)) }
        }

        /**
         * Pickers that answer in the extras put the URIs, one or a list, under EXTRA_STREAM.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle?): List<MediaDataItem> {
            val stream = bundle?.get(Intent.EXTRA_STREAM)
            return when (stream) {
                is Uri -> listOf(MediaDataItem(stream))
                is List<*> -> stream.filterIsInstance<Uri>().map(::MediaDataItem)
                else -> emptyList()
            }
        }

        /**
         * Each picked file once, in the order picked.
         */
        @JvmStatic
        fun resolveItems(context: Context, items: List<MediaDataItem>): List<MediaDataItem> = items.distinct()
    }
}
