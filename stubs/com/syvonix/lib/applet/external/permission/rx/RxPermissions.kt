// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which no registry serves: the
// permission requester, under the name this SDK imports. It asks through a headless fragment of
// the activity, which receives the answers.
package com.syvonix.lib.applet.external.permission.rx

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import io.reactivex.Observable

private const val TAG = "RxPermissions"

class RxPermissions(private val activity: Activity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks for [permissions] when subscribed, then emits one [Permission] per permission, in the
     * order asked, and completes. Before Android 6 permissions are granted at install, so nothing
     * is asked.
     */
    fun request(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val onResult = { results: List<Permission> ->
            results.forEach { emitter.onNext(it) }
            emitter.onComplete()
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(permissions.map { Permission(isGranted(it), false) })
        } else {
            fragment().request(arrayOf(*permissions), onResult)
        }
    }

    @Suppress("DEPRECATION")
    private fun fragment(): RxPermissionsFragment {
        val fragmentManager = activity.fragmentManager
        val existing = fragmentManager.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (existing != null) {
            return existing
        }
        val fragment = RxPermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
        return fragment
    }
}

/**
 * Headless fragment that asks the activity for permissions and hands each answer to the
 * callback of its request.
 */
@Suppress("DEPRECATION")
class RxPermissionsFragment : Fragment() {

    private val pending = HashMap<Int, Pair<Array<String>, (List<Permission>) -> Unit>>()

    private var nextRequestCode = 0

    fun request(permissions: Array<String>, onResult: (List<Permission>) -> Unit) {
        val requestCode = nextRequestCode++
        pending[requestCode] = Pair(permissions, onResult)
        requestPermissions(permissions, requestCode)
    }

    /**
     * An interrupted request comes back with empty arrays: each permission asked then counts as
     * denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val (asked, onResult) = pending.remove(requestCode) ?: return
        onResult(asked.mapIndexed { i, permission ->
            val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
            Permission(granted, shouldShowRequestPermissionRationale(permission))
        })
    }
}
