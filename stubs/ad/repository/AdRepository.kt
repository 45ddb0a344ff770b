/* Stand-in for the ad layer's event report (see AdConfigManager): the events are logged. */
package ad.repository

import android.util.Log

object AdRepository {
    fun report(event: String, reason: String, extra: String, code: Int) {
        Log.i("AdRepository", "$event $reason $extra $code")
    }
}
