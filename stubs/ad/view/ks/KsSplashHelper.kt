/* Stand-in for the ad layer's splash-ad helper of one ad network (see ad.repository.AdConfigManager). */
package ad.view.ks

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

object KsSplashHelper {
    fun attach(container: ViewGroup, fragmentManager: FragmentManager) {}
}
