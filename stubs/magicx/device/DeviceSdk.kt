/*
 * Stand-in for the magicx device-id SDK, which no registry serves: it makes this device's UDI
 * (unique device id) once, keeps it in its own preferences, and tells UdiHelper's listeners.
 */
package magicx.device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object DeviceSdk {
    /** The application, as SDKs take it when the app hands them no context. */
    @SuppressLint("PrivateApi")
    internal fun context(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    private fun prefs() = context().getSharedPreferences("magicx_device", Context.MODE_PRIVATE)

    /** Makes the UDI when there is none yet, then tells the listeners that wait for it. */
    fun initialize() {
        if (getUdi().isEmpty()) {
            val androidId = Settings.Secure.getString(context().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            val digest = MessageDigest.getInstance("MD5").digest((androidId + UUID.randomUUID()).toByteArray())
            prefs().edit().putString("udi", digest.joinToString("") { "%02x".format(it) }).commit()
        }
        UdiHelper.received()
    }

    /** The UDI, or empty before initialize(). */
    fun getUdi(): String = prefs().getString("udi", "") ?: ""
}
