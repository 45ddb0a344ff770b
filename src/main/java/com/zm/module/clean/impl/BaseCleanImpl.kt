/*
 * Runs one special clean from its list view: getContentView starts a single scan, and on the main
 * thread the worker's result replaces items and the adapter. Every change of the checks sends the
 * page new totals through changed. Subclasses supply the walk, the adapter, the rows kept for the
 * detail pages and what a row counts for. After release, stopped keeps posted updates from
 * reaching the page, and the files of the checked rows go to CleanJob.
 */
package com.zm.module.clean.impl

import android.app.Activity
import android.app.Application
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.zm.common.BaseApplication
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.layout.CleanPageLayout
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo
import com.zm.module.clean.job.CleanJob
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What the special cleans share. The scan walks the device's external storage on a worker thread
 * for the clean's kind of files, in rows (T); the page hears of it as it goes (onScanned: files,
 * onCleaned: bytes), when it is done (onScanned, then onProgress: bytes and files) and at each
 * change of the checks (onResult: what the checked rows hold, their files, all checked). What a
 * scan found stays for the run of the app, for the detail pages (lastResult).
 */
abstract class BaseCleanImpl<T : BaseCleanSpicialItemInfo>(
    protected val activity: Activity,
    protected val router: RouteNavigator,
    private val type: Int,
) : CleanImpl {
    private var callback: CleanPageLayout.CleanCallback? = null
    /**
     * Set by release and read on the main thread before each posted callback, so a page that is
     * gone hears nothing more.
     */
    private val stopped = AtomicBoolean(false)
    /**
     * Makes sure that only the first getContentView scans; later calls return the same list.
     */
    private var started = false
    /**
     * Empty until the scan ends, so setActive or release before then touch no rows.
     */
    private var items: List<T> = emptyList()
    private var adapter: BaseAdapter? = null
    private val list = ListView(activity).apply { dividerHeight = 0 }

    /** The rows of files under [root]; [found] is told of each file. On the worker thread. */
    protected abstract fun scan(root: File, found: (File) -> Unit): List<T>

    /** The list's adapter over [items], which tells [listener] when a row is checked or unchecked. */
    protected abstract fun adapter(items: List<T>, listener: CleanChangeListener): BaseAdapter

    /** The rows the detail pages open, by the index the list sends. */
    protected open fun details(items: List<T>): List<T> = items

    /** What a checked row counts for on the page: its bytes. */
    protected open fun amount(item: T): Long = item.size

    override fun getContentView(): ViewGroup {
        // Only the first call scans; later calls return the same list.
        if (!started) scan()
        started = true
        return list
    }

    override fun setCallback(callback: CleanPageLayout.CleanCallback) {
        this.callback = callback
    }

    override fun setActive(active: Boolean) {
        // Changes the shared rows, so the adapter is told to redraw before the totals are sent.
        items.forEach { it.isChecked = active }
        adapter?.notifyDataSetChanged()
        changed()
    }

    override fun release() {
        stopped.set(true)
        // With isDelete false the files wait in the job until CleanJob.run deletes them.
        CleanJob(activity, type).clean(items.filter { it.isChecked }.flatMap { it.childItem }, false)
    }

    private fun scan() {
        val app = BaseApplication.app
        executor.execute {
            var files = 0L
            var bytes = 0L
            var shown = 0L
            // Runs on the single worker thread, so the scans of all special cleans run one after
            // another.
            val found = scan(Environment.getExternalStorageDirectory()) { file ->
                files++
                bytes += file.length()
                val now = SystemClock.uptimeMillis()
                // At most one post per 100 ms of uptime, so a walk over thousands of files does
                // not flood the main thread.
                if (now - shown >= 100) {
                    shown = now
                    // Copies the counters, because the worker keeps changing them after the post.
                    val (f, b) = files to bytes
                    main.post { if (!stopped.get()) callback?.run { onScanned(f); onCleaned(b) } }
                }
            }
            main.post {
                if (stopped.get()) return@post
                // Stored per Application in a weak map under its lock, so lastResult on another
                // thread sees a complete list.
                synchronized(results) { results.getOrPut(app) { mutableMapOf() }[type] = details(found) }
                items = found
                // The number of files across all rows: rows of 3 and 5 files give 8.
                val count = found.sumOf { it.childItem.size }.toLong()
                callback?.onScanned(count)
                callback?.onProgress(found.sumOf { it.size }, count)
                // The adapter is made only now, over the found rows, and its listener recomputes
                // the totals.
                adapter = adapter(found) { changed() }.also { list.adapter = it }
                changed()
            }
        }
    }

    private fun changed() {
        val checked = items.filter { it.isChecked }
        // The last argument is true when every row is checked, and also for an empty list.
        callback?.onResult(checked.sumOf { amount(it) }, checked.sumOf { it.childItem.size }.toLong(), items.all { it.isChecked })
    }

    protected fun drawable(id: Int) = ContextCompat.getDrawable(activity, id)

    companion object {
        // One daemon thread shared by every special clean, so it never keeps the process alive.
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "special-scan").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
        private val results = WeakHashMap<Application, MutableMap<Int, List<BaseCleanSpicialItemInfo>>>()

        /** The rows the last scan of [type] found, for its detail pages; null before one in this run. */
        @JvmStatic
        fun lastResult(type: Int): List<BaseCleanSpicialItemInfo>? = synchronized(results) { results[BaseApplication.app]?.get(type) }

        /** A file found, with its time. */
        internal fun info(file: File, qqWeChatType: String? = null) =
            BaseCleanSpicialInfo(file.path, file.name, file.length(), file.lastModified(), qqWeChatType)

        /** The files under [dir], none when it is missing. */
        internal fun files(dir: File) = dir.walk().filter { it.isFile }
    }
}
