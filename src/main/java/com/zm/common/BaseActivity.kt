/*
 * Gives screen-hosting activities the activity in front, the application context and short toasts.
 */
package com.zm.common

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

/** The app's activity: shows its screens (fragments opened by route) in one container. */
open class BaseActivity : HostActivity() {
    /** The activity in front, or this one when none is. */
    fun getTopActivity(): FragmentActivity = topActivity() ?: this

    fun getAppContext(): Context = applicationContext

    fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /** The app's activity in front, if any. */
        fun topActivity(): FragmentActivity? = BaseApplication.top?.get() as? FragmentActivity
    }
}
