/*
 * Sets the container layout and hands back and key presses to RouteNavigator, which works on this
 * activity's fragment stack.
 */
package com.zm.common

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zm.clean.R
import com.zm.common.router.RouteNavigator

/** An activity that shows the app's screens (fragments opened by route) in one container: BaseActivity's and BaseActivity2's part. */
abstract class HostActivity : AppCompatActivity() {
    val mRouter: RouteNavigator = RouteNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RouteNavigator adds screens to R.id.fragment_container, which must be in this layout.
        setContentView(R.layout.activity_base)
    }

    override fun onBackPressed() {
        // super is not called: the router decides, and it finishes the activity when its last
        // screen closes.
        mRouter.onBackPressed(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        mRouter.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event)

    /** Lays the screens under a see-through status bar (true), or back below it (false). */
    fun initImmersionBar(enable: Boolean) {
        if (enable) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
