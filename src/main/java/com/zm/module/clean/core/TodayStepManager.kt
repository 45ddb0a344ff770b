/*
 * Starts the step-counting service from the application, as a foreground service from Android 8
 * on, so it may keep running in the background.
 */
package com.zm.module.clean.core

import android.app.Application
import android.content.Intent
import android.os.Build

object TodayStepManager {
    /** Starts the step service (in the foreground from Android 8). */
    fun startTodayStepService(application: Application) {
        val intent = Intent(application, TodayStepService::class.java)
        // From Android 8 a foreground start obliges the service to call startForeground soon
        // after, which TodayStepService does in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) application.startForegroundService(intent) else application.startService(intent)
    }
}
