/*
 * Asks the account service for a token on a single background thread, one request at a time, and
 * posts the answer.
 */
package livedata

import androidx.lifecycle.LiveData
import com.zm.common.router.RouteNavigator
import service.IMineService
import java.util.concurrent.Executors

/** Whether the account's token is good: each refresh() asks the account service again. */
object TokenLiveData : LiveData<Boolean>() {
    private val executor = Executors.newSingleThreadExecutor()

    fun refresh() {
        executor.execute {
            // requestToken waits for its answer, hence the executor; postValue is used because
            // this is not the main thread.
            postValue((RouteNavigator.service("/mine/service") as IMineService).requestToken())
        }
    }
}
