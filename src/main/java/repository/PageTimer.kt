/*
 * Pairs start and end calls per page name. An end without a start is ignored, and a second start
 * restarts the timer.
 */
package repository

import android.os.SystemClock
import helpers.EventTracker

/** Times how long each page shows and reports it ("page_time": page, milliseconds). */
object PageTimer {
    private val started = mutableMapOf<String, Long>()

    fun start(page: String) {
        started[page] = SystemClock.elapsedRealtime()
    }

    fun end(page: String) {
        val start = started.remove(page) ?: return
        // For example, a start at 5000 ms and an end at 8200 ms reports "3200".
        EventTracker.track("page_time", listOf(page, (SystemClock.elapsedRealtime() - start).toString(), "null", "null"))
    }
}
