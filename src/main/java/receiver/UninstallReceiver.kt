/*
 * Relays package removals to LiveEventBus subscribers.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jeremyliao.liveeventbus.LiveEventBus

/** Tells of an app that was uninstalled (ACTION_PACKAGE_REMOVED, not an update): posts its package as "uninstall_package_name". */
class UninstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // EXTRA_REPLACING is true while an update removes the old version, which is not a real
        // uninstall.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
        // The data is "package:<name>", and its scheme-specific part is the bare package name.
        intent.data?.schemeSpecificPart?.let { LiveEventBus.get("uninstall_package_name", String::class.java).post(it) }
    }
}
