package utils

import com.zm.common.Kue
import configs.kuePreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The phone's state from the times of its last cleans ("time_*" preferences): a clean (or a
 * network speed-up) keeps its function in the cleaned state for CLEAN_INTERVAL; a virus scan and
 * each security check count for the day.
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

    private fun doneToday(key: String) =
        todayDate() == SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(prefs().getLong(key, 0)))

    /** No virus scan today (the security level is low). */
    fun needVirusKill(): Boolean = !doneToday("time_kill_virus")

    /** No virus scan for three days (or never). */
    fun isVirusHighRisk(): Boolean = since("time_kill_virus") >= VIRUS_RISK_INTERVAL

    /** No network speed-up within the clean interval. */
    fun isNetworkSlow(): Boolean = since("time_net_speed") >= CLEAN_INTERVAL

    /** No speed-up (memory freed of background apps) within the clean interval. */
    fun hasBackgroundApps(): Boolean = since("time_phone_add_speed") >= CLEAN_INTERVAL

    /** The software manager has not had apps picked for uninstalling within the clean interval. */
    fun hasUninstallableApps(): Boolean = since("time_soft_manager") >= CLEAN_INTERVAL

    /** The account check is due: none today. */
    fun hasAccountSafeCheck(): Boolean = !doneToday("time_safe_account_check")

    /** The payment environment check is due: none today. */
    fun hasPayRisk(): Boolean = !doneToday("time_safe_pay_environment")

    /** The software check (for malicious apps) is due: none today. */
    fun hasAppRisk(): Boolean = !doneToday("time_safe_soft_check")

    /** The battery doctor (a screen of the larger program) has not optimised the battery today. */
    fun isBatteryOptimization(): Boolean = !doneToday("time_battery_doctor")

    /** The WiFi check (a screen of the larger program) is due: none today. */
    fun isWifiSafe(): Boolean = !doneToday("time_wifi_safety")

    fun todayDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** The bytes of junk cleaned today. */
    fun todayCleanSize(): Long =
        if (prefs().getString("clean_size_date", "") == todayDate()) prefs().getLong("clean_size_today", 0) else 0

    /** Adds [bytes] to today's cleaned size. */
    fun addCleanSize(bytes: Long) {
        prefs().edit().putString("clean_size_date", todayDate()).putLong("clean_size_today", todayCleanSize() + bytes).apply()
    }
}
