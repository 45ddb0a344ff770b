/*
 * Drives timed progress by posting 101 delayed callbacks on the main looper, and builds status
 * rows for the privacy and network checks from fixed name lists. scan and kill share one handler,
 * so starting either drops the other's pending steps. onCleared removes whatever is still queued.
 */
package com.zm.module.clean.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.zm.module.clean.data.SecurityAccountOrPay

/** The virus scan's progress over time, and the items each of its steps goes through. */
class KillVirusViewModel : ViewModel() {
    private val handler = Handler(Looper.getMainLooper())

    /** Scans for [durationMs]: [onProgress] gets each percent from 0 to 100, then [onFinish] runs. */
    fun scan(durationMs: Long, onProgress: (Int) -> Unit, onFinish: () -> Unit) = progress(durationMs, onProgress, onFinish)

    /** Kills what the scan found, over [durationMs], told as the scan is. */
    fun kill(durationMs: Long, onProgress: (Int) -> Unit, onFinish: () -> Unit) = progress(durationMs, onProgress, onFinish)

    private fun progress(durationMs: Long, onProgress: (Int) -> Unit, onFinish: () -> Unit) {
        cancelProgress()
        // Percent p is posted at durationMs*p/100, so 2000 ms gives 20 ms steps with 100 landing
        // at 2000 ms; onFinish runs in the same callback as 100.
        for (percent in 0..100) handler.postDelayed({
            onProgress(percent)
            if (percent == 100) onFinish()
        }, durationMs * percent / 100)
    }

    /**
     * A null token removes every callback and message this handler has queued.
     */
    fun cancelProgress() = handler.removeCallbacksAndMessages(null)

    /** The first [count] privacy items while the scan is at item [step]: those before it done. */
    fun privacyItems(step: Int, count: Int) = items(PRIVACY, step, count)

    /** The first [count] network items while the scan is at item [step]: those before it done. */
    fun networkItems(step: Int, count: Int) = items(NETWORK, step, count)

    /**
     * Rows before step are done, the row at step is scanning, and later rows are default. With
     * step 2 and count 3, two rows are done and the third is scanning; a count above 4 still
     * yields four rows.
     */
    private fun items(names: List<String>, step: Int, count: Int) = names.take(count).mapIndexed { i, name ->
        when {
            i < step -> SecurityAccountOrPay(name, true, SecurityAccountOrPay.DONE)
            i == step -> SecurityAccountOrPay(name, false, SecurityAccountOrPay.SCANNING)
            else -> SecurityAccountOrPay(name)
        }
    }

    override fun onCleared() = cancelProgress()

    private companion object {
        val PRIVACY = listOf("通讯录", "短信", "通话记录", "相册")
        val NETWORK = listOf("WiFi安全", "DNS安全", "ARP攻击", "钓鱼网站")
    }
}
