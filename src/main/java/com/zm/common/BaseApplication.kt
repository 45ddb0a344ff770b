/*
 * Stores the application in app, sets up Kue, and follows activity callbacks to keep a weak
 * reference to the newest created or resumed activity in top.
 */
package com.zm.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** The application base: keeps the instance for code that has no context at hand, and the activity in front. */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Set before Kue.init and the callbacks, so both may read app.
        app = this
        Kue.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                top = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                top = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Only the activity held is cleared; destroying one behind it leaves top as it is.
                if (top?.get() === activity) top = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        /**
         * Reading it before onCreate throws.
         */
        lateinit var app: BaseApplication
        internal var top: WeakReference<Activity>? = null
    }
}
