package com.syvonix.lib.applet.image.target

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.webkit.URLUtil
import com.syvonix.lib.applet.utils.HexDigestUtils
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads an image source (a network URL, a file:// URL or a local path) off the UI thread and hands
 * it to the target as a File, Bitmap or Drawable, by the target's type. Network images are cached
 * under the cache dir. Targets are called back on the loader's thread.
 */
class ImageLoader private constructor(private val context: Context) {

    companion object {
        private val executor = Executors.newCachedThreadPool()

        @JvmStatic
        fun get(context: Context): ImageLoader = ImageLoader(context.applicationContext ?: context)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> load(url: String?, target: LoadTarget<T>) {
        if (url.isNullOrEmpty()) {
            target.onLoadFailure()
            return
        }
        executor.execute {
            val result: Any? = try {
                val file = fetch(url)
                when (target) {
                    is FileTarget -> file
                    is DrawableTarget -> BitmapFactory.decodeFile(file.path)?.let { BitmapDrawable(context.resources, it) }
                    else -> BitmapFactory.decodeFile(file.path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (result == null) target.onLoadFailure() else target.onLoadSuccess(result as T)
        }
    }

    private fun fetch(url: String): File {
        if (!URLUtil.isNetworkUrl(url)) {
            return File(if (url.startsWith("file://")) Uri.parse(url).path ?: url else url).takeIf { it.isFile }
                ?: throw java.io.FileNotFoundException(url)
        }
        val file = File(File(context.cacheDir, "images"), HexDigestUtils.md5(url))
        if (!file.isFile) {
            file.parentFile?.mkdirs()
            val tmp = File.createTempFile(file.name, ".tmp", file.parentFile)
            try {
                URL(url).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                tmp.renameTo(file)
            } finally {
                tmp.delete()
            }
        }
        return file
    }
}
