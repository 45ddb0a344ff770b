/*
 * Logs each event locally, then posts it with no callbacks, so a failed report is dropped without
 * notice.
 */
package helpers

import com.zm.common.Kue
import configs.http
import timber.log.Timber

/** The app's user-action events, sent to the backend. */
object EventTracker {
    @JvmStatic
    fun track(eventName: String, params: List<String>) {
        Timber.tag("EventTracker").d("$eventName $params")
        http(Kue.getKue()).post {
            url = "/report/event"
            data = mapOf("event" to eventName, "params" to params)
        }
    }
}
