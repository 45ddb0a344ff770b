/*
 * A process-wide signal telling screens to reload the coins, observed per lifecycle owner.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Asks the screens that show the coins to fetch them again. */
object RefreshCoinLiveData : MutableLiveData<Boolean?>() {
    /** Observes for [owner]; an observer already attached to another owner moves to this one. */
    fun addObserver(owner: LifecycleOwner, observer: Observer<Boolean?>) {
        // LiveData.observe throws when one observer is attached to two owners, so the observer is
        // detached first.
        removeObserver(observer)
        observe(owner, observer)
    }
}
