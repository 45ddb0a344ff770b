/*
 * Queues dialog requests per pool and shows them one at a time on the main thread. enqueue sorts
 * the queue and posts showNext, which shows the head and waits for that dialog's ON_DESTROY before
 * showing the next. When no pool of the app has a dialog showing or waiting, the blocks passed to
 * runWhenIdle run once.
 */
package com.zm.common.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zm.common.BaseApplication
import java.util.WeakHashMap

/**
 * A queue of dialogs shown one at a time: the next, by priority (1 first) then by arrival, shows
 * when the one showing is closed. Pools are named (DialogPoolProvider.get), one set per run of the app.
 */
class DialogPool {
    /** A dialog to show with [tag] in [fragmentManager]. */
    class Request(val dialogHolder: DialogFragment, val tag: String, val fragmentManager: FragmentManager, val priority: Int)

    private val queue = mutableListOf<Request>()
    private var showing: Request? = null

    fun enqueue(request: Request) {
        // Enqueuing the same dialog again replaces its waiting request.
        queue.removeAll { it.dialogHolder === request.dialogHolder }
        queue.add(request)
        // The sort is stable: priorities 2, 1, 2 show as 1, then the two 2s in arrival order.
        queue.sortBy { it.priority }
        main.post { showNext() }
    }

    private val idle get() = showing == null && queue.isEmpty()

    private fun showNext() {
        if (showing != null) return
        // An empty queue is the point at which waiting idle blocks may run.
        val request = queue.removeFirstOrNull() ?: return runIdleBlocks()
        val dialog = request.dialogHolder
        // Dialogs that are already added, or whose manager is destroyed or has saved its state,
        // are dropped, and the next one is tried.
        if (dialog.isAdded || request.fragmentManager.isDestroyed || request.fragmentManager.isStateSaved) return showNext()
        showing = request
        dialog.show(request.fragmentManager, request.tag)
        dialog.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) return
                // Removed first, so the observer fires only once.
                source.lifecycle.removeObserver(this)
                showing = null
                showNext()
            }
        })
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())
        private val idleBlocks = WeakHashMap<Application, MutableList<() -> Unit>>()

        /** Runs [block] once no pool has a dialog showing or waiting: now, or when the last is closed. */
        fun runWhenIdle(block: () -> Unit) {
            idleBlocks.getOrPut(BaseApplication.app) { mutableListOf() }.add(block)
            main.post { runIdleBlocks() }
        }

        private fun runIdleBlocks() {
            // With no pools at all, all is true and the blocks run. They are taken out before
            // running, so each runs once.
            if (!DialogPoolProvider.pools().all { it.idle }) return
            idleBlocks.remove(BaseApplication.app)?.forEach { it() }
        }
    }
}

/** The app's dialog pools by name ("main": the main screens'). */
object DialogPoolProvider {
    private val pools = WeakHashMap<Application, MutableMap<String, DialogPool>>()

    fun get(name: String): DialogPool = pools.getOrPut(BaseApplication.app) { mutableMapOf() }.getOrPut(name) { DialogPool() }

    /**
     * An application with no pools yet gives an empty collection.
     */
    internal fun pools(): Collection<DialogPool> = pools[BaseApplication.app]?.values ?: emptyList()
}
