// Stand-in for Anko (org.jetbrains.anko:anko-commons), which no registry serves: the async
// helpers of its Async.kt (facade AsyncKt), only the members this SDK calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors())

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

/**
 * Runs [f] on the main thread with this context as receiver: at once when called there,
 * otherwise posted to the main looper.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/**
 * The receiver of a [doAsync] task: holds its caller weakly.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Runs [task] on a background thread. A throwable from it goes to [exceptionHandler]; with a null
 * handler it is dropped.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
        }
    }
}
