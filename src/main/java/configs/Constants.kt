/*
 * Named getters and setters over the app's single preference file, each reopening it through
 * kuePreferences. Writes use apply(), so a later read sees the new value at once while the disk
 * write happens in the background. Absent keys fall back to the defaults shown, mostly 0, false or
 * empty, though guest defaults to true. isTokenValid needs both a token and an expiry still ahead:
 * with tokenExpiresAt left at 0, every clock time is past it, so the answer is false. A few values
 * come from elsewhere: the device SDK, the router's current fragment and a fixed ball config.
 */
package configs

import android.view.Gravity
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import magicx.device.DeviceSdk
import manager.FloatBallManager

/** The app's values kept in its preferences (configs.kuePreferences). */
class Constants {
    companion object {
        /**
         * Looked up on each call rather than kept, so every accessor goes through Kue.getKue() at
         * use time.
         */
        private fun prefs() = kuePreferences(Kue.getKue())

        /**
         * Returns 0 until AppRepository.initialize has stored the installed version.
         */
        fun getVersionCode(): Int = prefs().getInt("version_code", 0)

        /**
         * AppRepository.initialize writes this at start.
         */
        fun setVersionCode(code: Int) = prefs().edit().putInt("version_code", code).apply()

        /** The device's UDI, made by the device SDK once the user has agreed; empty before. */
        fun getUdi(): String = DeviceSdk.getUdi()

        /**
         * getString is platform-nullable, so the elvis operator turns a null into an empty id.
         */
        fun getUserId(): String = prefs().getString("user_id", "") ?: ""

        fun setUserId(id: String) = prefs().edit().putString("user_id", id).apply()

        /** The account's token (empty: none yet). */
        var token: String
            get() = prefs().getString("token", "") ?: ""
            set(value) = prefs().edit().putString("token", value).apply()

        /** When the token stops being good (ms), as the account service was told with it; 0: not known. */
        var tokenExpiresAt: Long
            get() = prefs().getLong("token_expires_at", 0)
            set(value) = prefs().edit().putLong("token_expires_at", value).apply()

        /** There is a token and it has not expired. */
        fun isTokenValid(): Boolean = token.isNotEmpty() && System.currentTimeMillis() < tokenExpiresAt

        /** The user's gender as the backend last gave it (1: male); 0 before. */
        fun getGender(): Int = prefs().getInt("gender", 0)

        /** The user has bound neither a phone nor WeChat: a guest of the device's token (so too before the backend answered). */
        fun isGuest(): Boolean = prefs().getBoolean("guest", true)

        /** This device's id (its ANDROID_ID), as MainViewModel.initDeviceInfo found it; empty before. */
        fun deviceId(): String = prefs().getString("device_id", "") ?: ""

        fun setDeviceId(id: String) = prefs().edit().putString("device_id", id).apply()

        /** The phone's memory in use, in percent, as the app shows it (0: not known yet). */
        fun getMemoryPercent(): Int = prefs().getInt("memory_percent", 0)

        /**
         * Written through MemoryUsageManager.updateUsage, which the floating ball reads back on
         * each setVisible.
         */
        fun setMemoryPercent(percent: Int) = prefs().edit().putInt("memory_percent", percent).apply()

        /** The clean tab's junk-clean state (CleanFragment.STATE_*), kept apart from its view. */
        var cleanState: Int
            get() = prefs().getInt("clean_state", 0)
            set(value) = prefs().edit().putInt("clean_state", value).apply()

        /** The junk the last scan found, as the clean tab shows it (e.g. "12.5MB"), for the widgets. */
        var garbageSizeText: String
            get() = prefs().getString("garbage_size_text", "") ?: ""
            set(value) = prefs().edit().putString("garbage_size_text", value).apply()

        /** The function (type) whose result page shows; -1: none. */
        fun updateSceneType(type: Int) = prefs().edit().putInt("scene_type", type).apply()

        /** The step of the result page's ad strategy being shown. */
        fun updateAdIndex(index: Int) = prefs().edit().putInt("ad_index", index).apply()

        /** Review (audit) mode, as the backend's config says. */
        fun isAuditMode(): Boolean = prefs().getBoolean("audit_mode", false)

        /** No ads for this user, as the backend's config says. */
        fun noAd(): Boolean = prefs().getBoolean("no_ad", false)

        /** The backend's switch for Huawei's store: no splash ad, and the agreement asked for first. */
        fun isHuaweiSwitchOn(): Boolean = prefs().getBoolean("huawei_switch", false)

        /** The main tabs are the screen in front. */
        fun isHomePage(): Boolean = RouteNavigator.currentFragment()?.tag == "/app/index"

        /** Where the app was opened from (an outside entry's "from"; empty: the launcher). */
        fun getAppPosition(): String = prefs().getString("app_position", "") ?: ""

        fun setAppPosition(from: String) = prefs().edit().putString("app_position", from).apply()

        /**
         * Unlike the other readers, this keeps the nullable type and defaults to "none" rather
         * than to empty.
         */
        fun getLaunchType(): String? = prefs().getString("launch_type", "none")

        /**
         * The given string replaces "none" for later getLaunchType calls.
         */
        fun setLaunchType(type: String) = prefs().edit().putString("launch_type", type).apply()

        /**
         * Nullable like getLaunchType, with an empty default.
         */
        fun getPushUri(): String? = prefs().getString("push_uri", "")

        fun setPushUri(uri: String) = prefs().edit().putString("push_uri", uri).apply()

        /** The floating ball's size and place: at the right edge, halfway down. */
        val floatBallConfig = FloatBallManager.Config(48, Gravity.END or Gravity.CENTER_VERTICAL)
    }
}
