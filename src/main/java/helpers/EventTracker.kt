package helpers

import com.zm.common.Kue
import configs.http
import timber.log.Timber

/** The app's user-action events, sent to the backend. */
object EventTracker {
    @JvmStatic
    fun track(event: String, params: List<String>) {
        Timber.tag("EventTracker").d("$event $params")
        http(Kue.getKue()).post {
            url = "/report/event"
            data = mapOf("event" to event, "params" to params)
        }
    }
}
