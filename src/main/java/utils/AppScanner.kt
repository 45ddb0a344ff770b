package utils

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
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
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        context.getSystemService(StorageStatsManager::class.java)
            .queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle())
            .run { appBytes + dataBytes + cacheBytes }
    }.getOrElse { app.sourceDir?.let { File(it).length() } ?: 0 }
}
