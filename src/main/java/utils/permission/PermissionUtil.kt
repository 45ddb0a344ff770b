package utils.permission

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/** The special permissions of real-time protection: 0 the overlay, 1 usage access, 2 notification access. */
object PermissionUtil {
    @JvmStatic
    fun isGranted(context: Context, type: Int): Boolean = when (type) {
        0 -> Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
        1 -> (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).let {
            @Suppress("DEPRECATION")
            it.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
        }
        2 -> context.packageName in NotificationManagerCompat.getEnabledListenerPackages(context)
        else -> false
    }

    /** Opens the system page where the user grants permission [type]. */
    @JvmStatic
    fun requestPermission(activity: Activity, type: Int) {
        val intent = when (type) {
            0 -> Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.fromParts("package", activity.packageName, null))
            1 -> Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            2 -> Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            else -> return
        }
        activity.startActivity(intent)
    }

    /** Real-time protection is on: all three are granted. */
    @JvmStatic
    fun isProtectOpened(context: Context?): Boolean = context != null && (0..2).all { isGranted(context, it) }
}
