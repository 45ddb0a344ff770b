package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue

/** The app's one preference file: settings, flags, counters and check times. */
fun kuePreferences(kue: Kue): SharedPreferences =
    kue.context.getSharedPreferences("kue", Context.MODE_PRIVATE)
