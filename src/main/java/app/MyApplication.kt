/*
 * Keeps the app's live activities and a count of started ones, and routes to /app/splash with
 * isHotStartBack true when MainActivity is restarted without a new activity having been created in
 * the background. super.onCreate must run first, because it sets app, which the companion
 * functions read through my. An activity created while none is started marks itself through
 * coldStartOneTime. The next onActivityStarted consumes that mark, so only a bare restart of
 * MainActivity counts as a hot start.
 */
package app

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.clean.MainActivity
import com.zm.common.BaseApplication
import com.zm.common.router.RouteNavigator
import helpers.spanr.SpAnrHelper
import timber.log.Timber

/**
 * The app: counts its activities, and when the main activity comes back to the front from the
 * background (a hot start), shows the splash again over the screen the user left.
 */
class MyApplication : BaseApplication() {
    /**
     * Activities from their creation to their destruction; activities() hands out a copy, so
     * callers can iterate while activities are destroyed.
     */
    private val activities = mutableListOf<Activity>()
    /**
     * Number of started, not yet stopped activities; 0 means no activity of the app is on screen.
     */
    private var started = 0
    private var coldStart: Activity? = null

    override fun onCreate() {
        super.onCreate()
        SpAnrHelper.install()
        Timber.plant(Timber.DebugTree())
        ARouter.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                // Example: on launch, MainActivity is created with started at 0 and is marked
                // here. Its own start then finds the mark, so no splash opens.
                if (started == 0) coldStartOneTime(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                val cold = coldStart
                coldStart = null
                if (started++ == 0 && cold == null && activity is MainActivity) {
                    RouteNavigator.navigate("/app/splash", mapOf("isHotStartBack" to true))
                }
            }

            override fun onActivityStopped(activity: Activity) {
                started--
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        private val my get() = app as MyApplication

        /**
         * The activity the app came to the front through from the background, cold (not a return
         * to the main activity), for that one time: no hot-start splash then. null clears it.
         */
        fun coldStartOneTime(activity: Activity?) {
            my.coldStart = activity
        }

        fun isMainCreated(): Boolean = my.activities.any { it is MainActivity }

        fun activityCount(): Int = my.activities.size

        fun activities(): List<Activity> = my.activities.toList()
    }
}
