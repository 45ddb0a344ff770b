/*
 * Holds the application context in one instance, set by init and read through getKue.
 */
package com.zm.common

import android.content.Context

/** The app's core: its application context. Its preferences: configs.kuePreferences(kue). */
class Kue private constructor(val context: Context) {
    companion object {
        private lateinit var kue: Kue

        fun init(context: Context) {
            // applicationContext keeps no activity alive.
            kue = Kue(context.applicationContext)
        }

        /**
         * Throws when init has not run.
         */
        fun getKue(): Kue = kue
    }
}
