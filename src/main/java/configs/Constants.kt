package configs

import com.zm.common.Kue
import magicx.device.DeviceSdk

/** The app's values kept in its preferences (configs.kuePreferences). */
class Constants {
    companion object {
        private fun prefs() = kuePreferences(Kue.getKue())

        fun getVersionCode(): Int = prefs().getInt("version_code", 0)

        fun setVersionCode(code: Int) = prefs().edit().putInt("version_code", code).apply()

        /** The device's UDI, made by the device SDK once the user has agreed; empty before. */
        fun getUdi(): String = DeviceSdk.getUdi()

        fun getUserId(): String = prefs().getString("user_id", "") ?: ""

        fun setScore(score: Int) = prefs().edit().putInt("score", score).apply()

        /** Review (audit) mode, as the backend's config says. */
        fun isAuditMode(): Boolean = prefs().getBoolean("audit_mode", false)

        fun getLaunchType(): String? = prefs().getString("launch_type", "none")

        fun setLaunchType(type: String) = prefs().edit().putString("launch_type", type).apply()

        fun getPushUri(): String? = prefs().getString("push_uri", "")

        fun setPushUri(uri: String) = prefs().edit().putString("push_uri", uri).apply()
    }
}
