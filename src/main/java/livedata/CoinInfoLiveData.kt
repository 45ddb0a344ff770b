/*
 * A process-wide coin holder. refresh posts asynchronously and, on code 0, sets the parsed coins.
 */
package livedata

import androidx.lifecycle.LiveData
import com.zm.common.Kue
import configs.getCode
import configs.http
import configs.parseData
import data.CoinInfo

/** The user's coins and cash: each refresh() asks the backend again (from any thread). */
object CoinInfoLiveData : LiveData<CoinInfo?>() {
    fun refresh() {
        http(Kue.getKue()).post {
            url = "/user/coin"
            // Runs on the main thread, because Http posts results there, which setValue requires.
            // Any other code keeps the old value.
            success { if (getCode(it) == 0) value = parseData(it, CoinInfo::class.java) }
        }
    }
}
