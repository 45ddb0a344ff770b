package manager

import android.content.Context

/** The phone's memory in use, in percent, as the app last showed it (the clean tab's speed-up row). */
class MemoryUsageManager private constructor() {
    var usage = 0
        private set

    fun updateUsage(percent: Int) {
        usage = percent
    }

    companion object {
        private val instance = MemoryUsageManager()

        fun getInstance(context: Context?): MemoryUsageManager = instance
    }
}
