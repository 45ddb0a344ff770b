package utils

import com.zm.common.Kue
import configs.kuePreferences

/** The phone's state from the times of its last cleans ("time_*" preferences). */
object CleanStatus {
    /** How long a junk clean keeps the phone in its cleaned state. */
    private const val CLEAN_INTERVAL = 10 * 60 * 1000L

    /** The phone was cleaned of junk within the clean interval. */
    fun isActive(): Boolean =
        System.currentTimeMillis() - kuePreferences(Kue.getKue()).getLong("time_main_clean", 0) < CLEAN_INTERVAL
}
