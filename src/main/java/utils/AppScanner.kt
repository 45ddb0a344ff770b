/*
 * Queries the package and usage services: installed non-system apps with their sizes, the app most
 * recently brought to the front, and whether a package is a launcher or a system app. Updated
 * system apps keep FLAG_SYSTEM, so they are left out of the list too. Each query avoids failing
 * outright, falling back to the APK size, an empty name or false.
 */
package utils

import android.app.usage.StorageStatsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import com.zm.common.BaseApplication
import data.AppInfoEntity
import java.io.File

/** The apps on the device. */
object AppScanner {
    /** The apps the user installed (no system app), each with the storage it takes. */
    fun getInstalledApps(context: Context): List<AppInfoEntity> =
        context.packageManager.getInstalledPackages(0)
            .filter { it.applicationInfo != null && it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
            .map { AppInfoEntity(it, sizeOf(context, it.applicationInfo)) }

    /**
     * The bytes of [app]: its code, data and cache where the system tells them (Android 8 on, with
     * usage access), else the size of its APK.
     */
    private fun sizeOf(context: Context, app: ApplicationInfo): Long = runCatching {
        // Below Android 8 this throws, and runCatching sends it to the APK-size fallback; a
        // refused storage query takes the same path.
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        context.getSystemService(StorageStatsManager::class.java)
            .queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle())
            .run { appBytes + dataBytes + cacheBytes }
    }.getOrElse { app.sourceDir?.let { File(it).length() } ?: 0 }

    /** The package of the app in front, from the usage events of the last minute (with usage access); "" when unknown. */
    fun getTopPackage(context: Context): String {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Covers only the last 60 000 ms, so an app brought forward earlier and still in front
        // reads as unknown.
        val events = manager.queryEvents(now - 60_000, now)
        // One Event object is reused and refilled by each getNextEvent call.
        val event = UsageEvents.Event()
        var top = ""
        // Events come oldest first, so the last foreground event wins; for example, A then B gives
        // B.
        while (events.getNextEvent(event)) {
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) top = event.packageName
        }
        // Stays empty when no foreground event fell within the window.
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
