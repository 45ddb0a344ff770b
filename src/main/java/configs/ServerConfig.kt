/*
 * Resolves the backend's base address anew on each call, so a stored override applies at once.
 */
package configs

import com.zm.clean.R
import com.zm.common.Kue

object ServerConfig {
    /** The backend: the preference "server_url" when set, else the string resource server_url. */
    fun baseUrl(): String {
        val kue = Kue.getKue()
        return kuePreferences(kue).getString("server_url", null) ?: kue.context.getString(R.string.server_url)
    }
}
