/*
 * Starts DialogScanService when a broadcast carrying the action string checked below arrives; any
 * other action is ignored.
 */
package com.zm.module.clean.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zm.module.clean.service.DialogScanService

class DialogScanReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent makes the safe call yield null, so nothing starts, and a null context also
        // skips the start.
        if (intent?.action == "android.clean.action.scan") {
            context?.apply {
                startService(Intent(this, DialogScanService::class.java))
            }
        }
    }

}
