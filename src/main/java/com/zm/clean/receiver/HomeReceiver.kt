/*
 * Turns the reason extra of the system-dialog broadcast into a user_action event for the home and
 * recent-apps keys.
 */
package com.zm.clean.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import helpers.EventTracker

/** The system-dialog broadcast: reports presses of the home and recent-apps keys. */
class HomeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val reason = intent.getStringExtra("reason") ?: return
        if (reason == "homekey" || reason == "recentapps") {
            // The last two entries are the text null, not null values.
            EventTracker.track("user_action", listOf("home", reason, "null", "null"))
        }
    }
}
