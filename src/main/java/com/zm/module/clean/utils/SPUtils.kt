/*
 * Compares the date string stored under a preferences key with CleanStatus.todayDate().
 */
package com.zm.module.clean.utils

import com.zm.common.Kue
import configs.kuePreferences
import utils.CleanStatus

object SPUtils {
    /** True when the date ("yyyy-MM-dd") kept under [key] is not today's. */
    fun isNewDay(key: String): Boolean = kuePreferences(Kue.getKue()).getString(key, "") != CleanStatus.todayDate()
}
