package utils

import com.zm.common.Kue

object UserUtils {
    /** The user is to be fetched again (the Mine tab, when it shows): no network, or no valid token. */
    fun shouldRefreshUser(): Boolean = RefreshUserUtils.isTokenError(Kue.getKue().context)
}
