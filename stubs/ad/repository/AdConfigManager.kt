/*
 * Stand-in for the ad layer's slot config (ad.*), which is not rebuilt: the ad server that would
 * configure the slots does not exist here, so every slot counts as enabled, with quota, and no
 * device is blacklisted. Loads still bring no ad (AdViewFactory), so callers take their no-ad paths.
 */
package ad.repository

object AdConfigManager {
    private var qid = ""

    fun isAdEnabled(slot: String): Boolean = true

    fun hasQuota(slot: String): Boolean = true

    fun isBlacklisted(): Boolean = false

    /** All ads off (by the ad server's switch): never here. */
    fun isAdDisabled(): Boolean = false

    /** An ad is on screen now: none ever is. */
    fun isAdShowing(): Boolean = false

    /** A value of the slot's config ("rate", ...): there is no config, so none. */
    fun getConfigValue(slot: String, key: String): String? = null

    /** Keeps the slot whose base info goes with the next requests. */
    fun geiBaseInfoPutQid(slot: String) {
        qid = slot
    }

    /** Reloads the slot config: there is none to fetch. */
    fun reload() {}
}
