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

    /** Keeps the slot whose base info goes with the next requests. */
    fun geiBaseInfoPutQid(slot: String) {
        qid = slot
    }

    /** Reloads the slot config: there is none to fetch. */
    fun reload() {}

    /** All ads switched off: no config says so. */
    fun isAdDisabled(): Boolean = false
}
