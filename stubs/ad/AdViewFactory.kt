/*
 * Stand-in for the ad layer's loader (see ad.repository.AdConfigManager): no ad network is
 * reachable, so a load gives null (nothing can be requested) and preloading loads nothing.
 */
package ad

import ad.data.AdStatusWatcher
import ad.repository.AdData
import androidx.lifecycle.LiveData

/** The state of one slot's load. */
class AdLiveData : LiveData<AdData>() {
    fun watch(watcher: AdStatusWatcher<AdData>) = observeForever(watcher)
}

object AdViewFactory {
    fun loadAd(slot: String): AdLiveData? = null

    fun preloadAds() {}
}
