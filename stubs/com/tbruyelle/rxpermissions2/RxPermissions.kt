/*
 * Replacement for RxPermissions (com.tbruyelle.rxpermissions2, served by no registry reachable
 * here), with the members the app calls: real runtime-permission checks and requests, the requests
 * through a headless fragment of the activity.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/** One permission's answer: [granted], or denied with or without [shouldShowRequestPermissionRationale]. */
data class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: FragmentActivity) {
    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Denied by the device's policy: asking cannot grant it. */
    fun isRevoked(permission: String): Boolean =
        Build.VERSION.SDK_INT >= 23 && activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)

    /** Asks the user for [permissions]; gives one Permission each, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val manager = activity.supportFragmentManager
        val requester = manager.findFragmentByTag(TAG) as? Requester
            ?: Requester().also { manager.beginTransaction().add(it, TAG).commitNow() }
        requester.request(permissions) { answers ->
            answers.forEach { emitter.onNext(it) }
            emitter.onComplete()
        }
    }

    /** The headless fragment that asks and gets the answers. */
    class Requester : Fragment() {
        private val pending = mutableMapOf<Int, (List<Permission>) -> Unit>()
        private var nextCode = 1

        @Suppress("DEPRECATION")
        fun request(permissions: Array<out String>, done: (List<Permission>) -> Unit) {
            val code = nextCode++
            pending[code] = done
            requestPermissions(arrayOf(*permissions), code)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            pending.remove(requestCode)?.invoke(permissions.mapIndexed { i, name ->
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name))
            })
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
