/* Stand-in for the ad layer's load watcher (see AdConfigManager). */
package ad.data

import androidx.lifecycle.Observer

abstract class AdStatusWatcher<T> : Observer<T>
