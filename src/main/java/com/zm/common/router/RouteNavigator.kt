package com.zm.common.router

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zm.clean.R
import com.zm.common.BaseActivity

/** Opens the app's screens by route path, in the activity in front. */
object RouteNavigator {
    /**
     * Path to class, for each @Route of the app. ARouter's annotation processor, which would make
     * this table, does not run in this build, so it is kept here by hand.
     */
    private val routes = mapOf(
        "/main/mainActivity" to "com.zm.clean.MainActivity",
        "/app/splash" to "com.zm.clean.component.SplashFragment",
    )

    fun navigate(path: String, params: Map<String, Any?> = emptyMap()) {
        val host = BaseActivity.topActivity()
        val target = routes[path]?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (host == null || target == null) {
            Log.w("RouteNavigator", "no route found for $path")
            return
        }
        val args: Bundle = bundleOf(*params.toList().toTypedArray())
        if (Activity::class.java.isAssignableFrom(target)) {
            host.startActivity(Intent(host, target).putExtras(args))
        } else {
            val fragment = target.newInstance() as Fragment
            fragment.arguments = args
            host.supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, path)
                .addToBackStack(path)
                .commit()
        }
    }
}
