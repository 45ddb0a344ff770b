/*
 * Runs the clean tab's junk scan and keeps its result in a static per-Application map, so every
 * instance and the static helpers read the same last scan. startScan cancels the previous walk,
 * walks on a shared daemon thread and posts the progress and the result to the main thread.
 * createListView shows the kept result, or starts a scan when there is none. The checks live on
 * the ENTRY rows, and clean, the totals and isAllChecked all read them from the kept scan.
 */
package com.zm.module.clean.impl

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.common.BaseApplication
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.adapter.GarbageDetailAdapter
import com.zm.module.clean.data.info.CleanSpicialAppInfo
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo
import com.zm.module.clean.job.CleanJob
import utils.file.FileUtils
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The clean tab's junk scan and clean. A scan walks the device's external storage on a background
 * thread and groups the junk it finds by kind (TITLE rows) and by app or folder (ENTRY rows, over
 * their files): the caches of installed apps (Android/data/APP/cache), what apps no longer
 * installed left (Android/data/APP, Android/obb/APP), log files, temporary files (.tmp, .temp,
 * thumbnails) and APK files. The last scan is kept for the run of the app: the garbage-detail
 * list shows it and cleaning takes its checked entries. Open: CleanPageLayout tells it from the
 * special cleans (CleanImpl).
 */
open class CleanAppImpl(private val activity: FragmentActivity?, private val router: RouteNavigator) {
    interface ScanCallback {
        fun onSizeChanged(size: Long)
        fun onScanComplete(dataList: List<BaseNode>?)
    }

    interface OnCleanSizeChangeListener {
        fun onCleanSizeChange(deleteSize: Long)
    }

    interface OnScanFinishListener {
        fun onScanFinish()
    }

    /**
     * The flag of the latest scan; each scan gets its own, so stopping an old one leaves a new one
     * running.
     */
    private var stop: AtomicBoolean? = null
    private var sizeListener: OnCleanSizeChangeListener? = null

    /** Scans anew; [callback] hears of the size found so far and of the result, on the main thread. */
    fun startScan(callback: ScanCallback) {
        // Stops the earlier walk first, so only the newest scan reports.
        stopScan()
        val stop = AtomicBoolean(false).also { stop = it }
        val context = activity?.applicationContext ?: BaseApplication.app
        val app = BaseApplication.app
        executor.execute {
            // The walk also reads stop, so a stopped scan ends early instead of walking on.
            val found = scan(context, stop) { size -> main.post { if (!stop.get()) callback.onSizeChanged(size) } }
            main.post {
                // A scan stopped while its result waited in the queue neither stores it nor
                // reports it.
                if (stop.get()) return@post
                // Replaces the kept scan for this Application, even when the scan found nothing.
                synchronized(results) { results[app] = found }
                callback.onScanComplete(found)
            }
        }
    }

    /** Stops a scan under way: its callback hears no more. */
    fun stopScan() {
        stop?.set(true)
    }

    /** Forgets this scanner's scan and listener; the last result stays for the detail and speed-up pages. */
    fun reset() {
        // Drops the reference without stopping, so a scan under way still reports to its callback.
        stop = null
        sizeListener = null
    }

    /** Every entry of the last scan is checked. */
    fun isAllChecked(): Boolean = entries().all { it.isChecked }

    /** Hands the files of the checked entries to the clean job, which the speed-up page runs. */
    fun clean() {
        // Type 0 with isDelete false: nothing is deleted until CleanJob.run, and the kept scan
        // stays as it is.
        CleanJob(activity, 0).clean(entries().filter { it.isChecked }.flatMap { it.files }, false)
    }

    fun setOnCleanSizeChangeListener(listener: OnCleanSizeChangeListener) {
        sizeListener = listener
    }

    /** The garbage-detail list of the last scan; with none yet, it scans and tells [listener] when done. */
    fun createListView(listener: OnScanFinishListener): View {
        // The adapter's size changes go to whichever listener is set at that moment, or nowhere.
        val adapter = GarbageDetailAdapter(activity) { sizeListener?.onCleanSizeChange(it) }
        val list = RecyclerView(activity!!).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // A scan kept by any earlier instance is shown at once, without walking again.
        val last = lastScan()
        if (last != null) {
            adapter.setList(last)
        } else {
            startScan(object : ScanCallback {
                // Progress is ignored; only the finished list is shown.
                override fun onSizeChanged(size: Long) {}

                override fun onScanComplete(dataList: List<BaseNode>?) {
                    adapter.setList(dataList)
                    listener.onScanFinish()
                }
            })
        }
        return list
    }

    companion object {
        /**
         * One daemon thread, so a new scan waits until the stopped one has left its walk.
         */
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "junk-scan").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
        /**
         * Weak keys on the Application, and locked on every use.
         */
        private val results = WeakHashMap<Application, List<CleanSpicialAppItemInfo>>()

        /** The kinds of junk the last scan found; null before any scan of this run. */
        @JvmStatic
        fun lastScan(): List<CleanSpicialAppItemInfo>? = synchronized(results) { results[BaseApplication.app] }

        /** Forgets the last scan (its junk was cleaned). */
        @JvmStatic
        fun clearLastScan() {
            synchronized(results) { results.remove(BaseApplication.app) }
        }

        /**
         * The ENTRY rows of every kind, which hold the checks; TITLE rows are skipped.
         */
        private fun entries() = lastScan().orEmpty().flatMap { it.childNode }.filterIsInstance<CleanSpicialAppItemInfo>()

        @JvmStatic
        fun formatSize(size: Long): String = FileUtils.formatSize(size)

        @JvmStatic
        fun formatTitle(title: String): CharSequence =
            SpannableString(title).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

        /** The size of the checked entries of the last scan. */
        @JvmStatic
        fun getSelectedSize(): Long = entries().filter { it.isChecked }.sumOf { it.size }

        /** The size of all the junk of the last scan. */
        @JvmStatic
        fun getTotalGarbageSize(): Long = lastScan().orEmpty().sumOf { it.size }

        /** Walks the external storage for junk; [progress] gets the size found so far. */
        private fun scan(context: Context, stop: AtomicBoolean, progress: (Long) -> Unit): List<CleanSpicialAppItemInfo> {
            val root = Environment.getExternalStorageDirectory()
            val pm = context.packageManager
            // The kinds are listed in a fixed order and the maps keep insertion order, so the rows
            // come out in this order.
            val kinds = listOf("缓存垃圾", "残留文件", "日志文件", "临时文件", "安装包").associateWith { linkedMapOf<String, MutableList<File>>() }
            var total = 0L
            // Adds the file to its kind and entry and reports the running total: files of 2 KB and
            // then 3 KB report 2048 and then 5120.
            fun found(kind: String, entry: String, file: File) {
                kinds.getValue(kind).getOrPut(entry) { mutableListOf() }.add(file)
                total += file.length()
                progress(total)
            }
            // onEnter stops the descent once the scan is stopped, so the walk winds down without
            // reading further folders.
            fun files(dir: File) = dir.walk().onEnter { !stop.get() }.filter { it.isFile }
            for (area in listOf("Android/data", "Android/obb")) {
                // listFiles is null when the area is missing or unreadable, which skips it; an
                // installed app adds only its cache folder, and an app not installed adds all its
                // files.
                File(root, area).listFiles()?.filter { it.isDirectory }?.forEach { app ->
                    if (installed(pm, app.name)) files(File(app, "cache")).forEach { found("缓存垃圾", app.name, it) }
                    else files(app).forEach { found("残留文件", app.name, it) }
                }
            }
            // The Android folder was covered above and is not entered here, so its files are not
            // counted twice.
            root.walk().onEnter { it != File(root, "Android") && !stop.get() }.filter { it.isFile }.forEach { file ->
                val folder = file.parentFile!!.toRelativeString(root).ifEmpty { "/" }
                when {
                    // Logs and temporary files are grouped by their folder relative to the root
                    // ("/" for the root itself), while every APK is its own entry by path.
                    file.extension.equals("log", true) -> found("日志文件", folder, file)
                    // A file in a .thumbnails folder counts as temporary whatever its extension.
                    file.extension.lowercase() in setOf("tmp", "temp") || file.parentFile!!.name == ".thumbnails" -> found("临时文件", folder, file)
                    file.extension.equals("apk", true) -> found("安装包", file.path, file)
                }
            }
            // Kinds with no files are dropped, and each kind's entries are sorted largest first.
            return kinds.filterValues { it.isNotEmpty() }.map { (kind, groups) ->
                val items = groups.map { (name, list) -> entry(pm, kind, name, list) }.sortedByDescending { it.size }
                CleanSpicialAppItemInfo(CleanSpicialAppItemInfo.TITLE, kind, null, items.toMutableList())
            }
        }

        /**
         * getApplicationInfo throws for a package that is not installed, so success means it is
         * installed.
         */
        internal fun installed(pm: PackageManager, pkg: String) = runCatching { pm.getApplicationInfo(pkg, 0) }.isSuccess

        /** An entry: an app (by its label and icon when installed), a folder, or an APK (by the app it holds). */
        private fun entry(pm: PackageManager, kind: String, name: String, list: List<File>): CleanSpicialAppItemInfo {
            // Cache entries take the installed app's info; APK entries read the archive and point
            // its source paths at the file so that the label and icon load from it.
            val app = when (kind) {
                "缓存垃圾" -> runCatching { pm.getApplicationInfo(name, 0) }.getOrNull()
                "安装包" -> pm.getPackageArchiveInfo(name, 0)?.applicationInfo?.apply { sourceDir = name; publicSourceDir = name }
                else -> null
            }
            // Falls back to the file name for an APK, and to the folder or package name otherwise.
            val title = app?.loadLabel(pm)?.toString() ?: if (kind == "安装包") File(name).name else name
            // Sizes are read now; a file that changes later keeps the size it had during the scan.
            val files = list.map { CleanSpicialAppInfo(it.path, it.name, it.length()) }
            return CleanSpicialAppItemInfo(CleanSpicialAppItemInfo.ENTRY, title, app?.loadIcon(pm), files.toMutableList())
        }
    }
}
