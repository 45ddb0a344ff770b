/*
 * Counts today's steps as a foreground service, keeping the count in the preferences and in its
 * notification.
 */
package com.zm.module.clean.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.zm.clean.R
import com.zm.common.Kue
import configs.kuePreferences
import utils.CleanStatus

/**
 * Counts today's steps from the step-counter sensor, in the foreground (its notification shows
 * them). The sensor counts since the device started: today's steps are the count less the one
 * seen first today ("step_base"), kept with the day in the preferences ("today_step").
 */
class TodayStepService : Service(), SensorEventListener {
    /**
     * A getter, so each use opens the preferences again.
     */
    private val prefs get() = kuePreferences(Kue.getKue())

    override fun onCreate() {
        super.onCreate()
        val sensors = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A device without a step counter registers nothing, and the service only shows its
        // notification.
        sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
        // Must follow soon after a foreground start; the first notification shows the stored count
        // for today, or 0.
        startForeground(NOTIFICATION_ID, notification())
    }

    /**
     * Asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onDestroy() {
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // The sensor reports a running total as a float; it is truncated to a whole number of
        // steps.
        val count = event.values[0].toLong()
        val today = CleanStatus.todayDate()
        // A new day, or a total below the base (as after a reboot resets the counter), makes the
        // current total the new base. For example, with a base of 5000 and a total of 40, the base
        // becomes 40.
        if (prefs.getString("step_date", "") != today || count < prefs.getLong("step_base", 0)) {
            prefs.edit().putString("step_date", today).putLong("step_base", count).apply()
        }
        // With a base of 5000 and a total of 5230, today's steps are 230; just after the base is
        // reset, they are 0.
        prefs.edit().putLong("today_step", count - prefs.getLong("step_base", count)).apply()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, notification())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun notification(): Notification {
        // A stored count from another day shows as 0 until the sensor reports today.
        val steps = if (prefs.getString("step_date", "") == CleanStatus.todayDate()) prefs.getLong("today_step", 0) else 0
        // The builder without a channel is deprecated but is the only one before Android 8.
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(NotificationChannel(CHANNEL, "计步", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL)
        } else Notification.Builder(this)
        return builder.setSmallIcon(R.drawable.icon_launcher).setContentTitle(getString(R.string.app_name))
            .setContentText("今日步数 $steps").build()
    }

    private companion object {
        const val CHANNEL = "today_step"
        /**
         * The same id for startForeground and notify, so each update replaces the one
         * notification.
         */
        const val NOTIFICATION_ID = 1001
    }
}
