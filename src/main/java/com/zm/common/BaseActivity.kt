package com.zm.common

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.zm.clean.R
import com.zm.common.router.RouteNavigator

/** The app's activity: shows its screens (fragments opened by route) in one container. */
open class BaseActivity : AppCompatActivity() {
    val mRouter: RouteNavigator = RouteNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
    }

    override fun onBackPressed() {
        mRouter.onBackPressed(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        mRouter.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event)

    /** The activity in front, or this one when none is. */
    fun getTopActivity(): FragmentActivity = topActivity() ?: this

    fun getAppContext(): Context = applicationContext

    /** Lays the screens under a see-through status bar (true), or back below it (false). */
    fun initImmersionBar(enable: Boolean) {
        if (enable) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /** The app's activity in front, if any. */
        fun topActivity(): FragmentActivity? = BaseApplication.top?.get() as? FragmentActivity
    }
}
