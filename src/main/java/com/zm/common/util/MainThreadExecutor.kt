/*
 * Posts each task to the main looper, so work handed in from any thread runs on the main thread in
 * the order it was posted. release() takes back everything this handler still has queued; a task
 * already running is not stopped.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs tasks on the main thread; release() drops those not run yet. */
class MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
    }
}
