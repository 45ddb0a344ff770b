/*
 * A single shared instance that finishes every activity MyApplication reports, closing all of the
 * app's screens.
 */
package utils

import app.MyApplication

/** The app's activities as a whole. */
class AppManager private constructor() {
    /** Closes every activity of the app. */
    fun finishAll() {
        MyApplication.activities().forEach { it.finish() }
    }

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
