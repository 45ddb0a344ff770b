/*
 * A single shared wrapper over the stored memory percentage. Reads and writes go straight to the
 * preferences, and the context argument is not used.
 */
package manager

import android.content.Context
import configs.Constants

/** The phone's memory in use, in percent, as the app stores it (Constants.getMemoryPercent). */
class MemoryUsageManager private constructor() {
    val usage get() = Constants.getMemoryPercent()

    fun updateUsage(percent: Int) = Constants.setMemoryPercent(percent)

    companion object {
        private val instance = MemoryUsageManager()

        fun getInstance(context: Context?): MemoryUsageManager = instance
    }
}
