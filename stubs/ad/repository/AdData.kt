/* Stand-in for the ad layer's loaded ad (see AdConfigManager): none is ever loaded. */
package ad.repository

class AdData(private val success: Boolean) {
    fun isSuccess(): Boolean = success
}
