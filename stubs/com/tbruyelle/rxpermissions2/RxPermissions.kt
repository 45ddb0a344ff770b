/*
 * Replacement for RxPermissions (com.tbruyelle.rxpermissions2, served by no registry used here):
 * real runtime-permission checks and requests for an activity or a fragment, through a headless
 * fragment, answered as RxJava 2 observables.
 */
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions private constructor(private val context: () -> Context, private val manager: () -> FragmentManager) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    private var logging = false

    fun setLogging(logging: Boolean) {
        this.logging = logging
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    /** Denied by the device's policy: asking cannot grant it. */
    fun isRevoked(permission: String): Boolean =
        Build.VERSION.SDK_INT >= 23 && context().packageManager.isPermissionRevokedByPolicy(permission, context().packageName)

    /** One answer per permission: those held at once, the others when the user has answered the system prompt. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val missing = permissions.filterNot(::isGranted)
        val held = Observable.fromIterable(permissions.filter(::isGranted).map { Permission(it, true) })
        // Held permissions are emitted first and the asked ones after, so answers can come in
        // another order than the arguments, unlike RxPermissions, which keeps that order; a
        // permission revoked by policy is also asked here, where RxPermissions answers it as
        // denied without asking.
        if (missing.isEmpty()) held else held.concatWith(requester().request(missing.toTypedArray(), logging))
    }

    /** One answer for all: granted when each is; askable again when any denial is. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().toObservable().map { all ->
            Permission(all.joinToString { it.name }, all.all { it.granted }, all.any { !it.granted && it.shouldShowRequestPermissionRationale })
        }

    private fun requester(): RequestFragment {
        val manager = manager()
        return manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    /** The headless fragment that asks the system and hands on its answers. */
    class RequestFragment : Fragment() {
        private val answers = mutableMapOf<String, PublishSubject<Permission>>()

        fun request(permissions: Array<String>, logging: Boolean): Observable<Permission> {
            val subjects = permissions.map { answers.getOrPut(it) { PublishSubject.create() } }
            if (logging) Log.d(TAG, "requesting ${permissions.joinToString()}")
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
            return Observable.concat(subjects.map { it.take(1) })
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            permissions.forEachIndexed { i, name ->
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                answers.remove(name)?.apply {
                    @Suppress("DEPRECATION")
                    onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
                    onComplete()
                }
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
