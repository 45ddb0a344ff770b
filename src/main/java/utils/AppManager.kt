package utils

import android.app.ActivityManager
import android.content.Context
import com.zm.common.BaseApplication

/** The app's activities as a whole. */
class AppManager private constructor() {
    /** Closes every activity of the app (its tasks). */
    fun finishAll() {
        (BaseApplication.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks.forEach { it.finishAndRemoveTask() }
    }

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
