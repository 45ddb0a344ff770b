/*
 * Starts activities from any context. Every intent gets FLAG_ACTIVITY_NEW_TASK, which a start from
 * a non-activity context requires, such as the floating ball's application context.
 */
package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.zm.clean.OutEnterActivity

object AppLauncher {
    /**
     * Opens the screen of route [push] (with [type]) from outside the app, e.g. from a window over
     * other apps, through the outside entry; [from] names the entry for the reports.
     */
    fun openOutEntry(context: Context, push: String, type: Int, from: String) {
        // OutEnterActivity receives the route, type and source as the extras "push", "type" and
        // "from".
        context.startActivity(
            Intent(context, OutEnterActivity::class.java).putExtra("push", push).putExtra("type", type).putExtra("from", from)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Opens the system page of the app of [packageName] (its permissions, storage, ...). */
    fun openAppSettings(context: Context, packageName: String) {
        // The "package:<name>" URI selects which app's details page opens.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Opens the app of [packageName] (its launcher screen); one without any stays closed. */
    fun openApp(context: Context, packageName: String) {
        // Null when the package has no launcher activity or is not installed, and then nothing
        // starts.
        context.packageManager.getLaunchIntentForPackage(packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
