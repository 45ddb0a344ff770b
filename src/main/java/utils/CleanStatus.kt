package utils

import com.zm.common.Kue
import configs.kuePreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The phone's state from the times of its last cleans ("time_*" preferences): a clean keeps its
 * function in the cleaned state for CLEAN_INTERVAL; a virus scan counts for the day.
 */
object CleanStatus {
    /** How long a clean keeps the phone in its cleaned state. */
    private const val CLEAN_INTERVAL = 10 * 60 * 1000L

    /** How long without a virus scan makes the risk high. */
    private const val VIRUS_RISK_INTERVAL = 3 * 24 * 60 * 60 * 1000L

    private fun prefs() = kuePreferences(Kue.getKue())

    private fun since(key: String) = System.currentTimeMillis() - prefs().getLong(key, 0)

    /** The phone was cleaned of junk within the clean interval. */
    fun isActive(): Boolean = since("time_main_clean") < CLEAN_INTERVAL

    fun needGarbageClean(): Boolean = !isActive()

    fun needWechatClean(): Boolean = since("time_wechat_clean") >= CLEAN_INTERVAL

    fun needVideoClean(): Boolean = since("time_video_clean") >= CLEAN_INTERVAL

    fun needPictureClean(): Boolean = since("time_picture_clean") >= CLEAN_INTERVAL

    fun needUninstallClean(): Boolean = since("time_uninstall_clean") >= CLEAN_INTERVAL

    fun needQQClean(): Boolean = since("time_qq_clean") >= CLEAN_INTERVAL

    /** No virus scan today. */
    fun needVirusKill(): Boolean =
        todayDate() != SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(prefs().getLong("time_kill_virus", 0)))

    /** No virus scan for three days (or never). */
    fun isVirusHighRisk(): Boolean = since("time_kill_virus") >= VIRUS_RISK_INTERVAL

    fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** The bytes of junk cleaned today. */
    fun todayCleanSize(): Long =
        if (prefs().getString("clean_size_date", "") == todayDate()) prefs().getLong("clean_size_today", 0) else 0

    /** Adds [bytes] to today's cleaned size. */
    fun addCleanSize(bytes: Long) {
        prefs().edit().putString("clean_size_date", todayDate()).putLong("clean_size_today", todayCleanSize() + bytes).apply()
    }
}
