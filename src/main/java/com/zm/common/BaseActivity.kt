package com.zm.common

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.zm.clean.R
import com.zm.common.router.RouteNavigator
import java.lang.ref.WeakReference

/** An activity that shows the app's screens (fragments opened by route) in one container. */
open class BaseActivity : AppCompatActivity() {
    val mRouter: RouteNavigator = RouteNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        top = WeakReference(this)
        setContentView(R.layout.activity_base)
    }

    override fun onResume() {
        super.onResume()
        top = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (top?.get() === this) top = null
    }

    /** The activity in front, or this one when none is. */
    fun getTopActivity(): FragmentActivity = topActivity() ?: this

    fun getAppContext(): Context = applicationContext

    fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private var top: WeakReference<BaseActivity>? = null

        /** The screen-hosting activity in front, if any. */
        fun topActivity(): BaseActivity? = top?.get()
    }
}
