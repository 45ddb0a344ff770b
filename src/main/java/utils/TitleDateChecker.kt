package utils

import com.zm.common.Kue
import configs.kuePreferences

object TitleDateChecker {
    /** True when the result page of [title] has not been shown today (its date, "TITLE_date", is older). */
    fun checkTitle(title: String): Boolean =
        kuePreferences(Kue.getKue()).getString("${title}_date", "") != CleanStatus.todayDate()
}
