/*
 * Stores the installed version code in the preferences when initialize runs.
 */
package repository

import android.os.Build
import com.zm.common.Kue
import configs.Constants

/** The app's own facts, taken once at start. */
object AppRepository {
    fun initialize() {
        val context = Kue.getKue().context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28, and toInt keeps its low 32 bits, the same value
        // versionCode gives below that.
        @Suppress("DEPRECATION")
        Constants.setVersionCode(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode)
    }
}
