/* Stand-in for the ad layer's renderer (see ad.repository.AdConfigManager): it draws no ad. */
package ad

import ad.repository.AdData
import android.view.ViewGroup

object AdRenderer {
    fun render(ad: AdData, container: ViewGroup): AdView? = null
}
