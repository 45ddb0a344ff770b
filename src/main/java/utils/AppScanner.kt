package utils

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.zm.common.BaseApplication

/** Facts about the apps on the phone. */
object AppScanner {
    /** The package of the app in front, from the usage events of the last minute (with usage access); "" when unknown. */
    fun getTopPackage(context: Context): String {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        val events = manager.queryEvents(now - 60_000, now)
        val event = UsageEvents.Event()
        var top = ""
        while (events.getNextEvent(event)) {
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) top = event.packageName
        }
        return top
    }

    /** [packageName] is a launcher: the phone's home screen. */
    fun isHomePackage(context: Context, packageName: String): Boolean =
        context.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY)
            .any { it.activityInfo.packageName == packageName }

    /** [packageName] is installed as part of the system. */
    fun isSystemApp(packageName: String): Boolean =
        runCatching { BaseApplication.app.packageManager.getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            .getOrDefault(false)
}
