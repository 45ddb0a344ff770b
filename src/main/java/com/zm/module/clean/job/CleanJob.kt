/*
 * Queues files from every clean in one state per Application and deletes them on one daemon
 * thread. clean only adds to the queue unless isDelete asks for deletion at once. run deletes the
 * rest, then reports the totals and resets them.
 */
package com.zm.module.clean.job

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.zm.common.BaseApplication
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.Executors

/**
 * Deletes the files of a clean. The pages hand it their checked items (clean); the speed-up page
 * (/module_clean/phone_add_speed) runs it and shows what it freed. With isDelete the files go at
 * once, on the job's thread; the others when the job runs. What it holds is kept per run of the app.
 */
class CleanJob(activity: Activity?, type: Int) {
    fun clean(items: List<BaseCleanSpicialInfo>, isDelete: Boolean) {
        val state = state()
        // Added under the state's lock, because delete takes the queue on the worker thread.
        synchronized(state) { state.pending += items }
        if (isDelete) executor.execute { state.delete() }
    }

    private class State {
        val pending = mutableListOf<BaseCleanSpicialInfo>()
        var freed = 0L
        var count = 0

        fun delete() {
            // Takes and empties the queue in one locked step, so items added meanwhile wait for
            // the next delete.
            val items = synchronized(this) { pending.toList().also { pending.clear() } }
            // A path queued twice is deleted once.
            items.map { File(it.path) }.distinct().forEach { file ->
                val size = file.length()
                // The size is read before deleting; folders, missing files and failed deletes add
                // nothing.
                if (file.isFile && file.delete()) {
                    freed += size
                    count++
                }
            }
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "clean-job").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
        private val states = WeakHashMap<Application, State>()

        private fun state() = synchronized(states) { states.getOrPut(BaseApplication.app) { State() } }

        /**
         * Deletes what was handed over and not deleted yet, after the deletions under way; [done]
         * gets the bytes and the files freed since the last run, on the main thread.
         */
        fun run(done: (bytes: Long, files: Int) -> Unit) {
            val state = state()
            // Uses the same single thread as isDelete, so earlier deletions finish before the
            // totals are read.
            executor.execute {
                state.delete()
                val bytes = state.freed
                val files = state.count
                state.freed = 0
                state.count = 0
                main.post { done(bytes, files) }
            }
        }
    }
}
