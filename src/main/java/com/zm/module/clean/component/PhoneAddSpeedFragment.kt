/*
 * Runs the speed-up or clean page: it shows the animation, cleans on the path that type chooses,
 * records the result in the preferences, then swaps itself for the result page. The acceleration
 * ends other apps' processes on a worker thread. Junk with no scan held first scans through
 * CleanAppImpl. Every other case goes straight to clean(). All paths end in finish(), which waits
 * until ANIMATION_MS has passed since the page first showed.
 */
package com.zm.module.clean.component

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.node.BaseNode
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.clean.component.layout.AnimationPageLayout
import com.zm.module.clean.impl.CleanAppImpl
import com.zm.module.clean.job.CleanJob
import configs.Constants
import configs.kuePreferences
import utils.CleanStatus
import utils.WidgetUpdater

/**
 * The speed-up page: plays its animation while it cleans what its caller asks, then opens the
 * result page in its place. Its arguments: type (0 junk, 1 to 5 the special cleans, 6 or none the
 * acceleration), isAllChecked (type 0: all the junk of the last scan, scanned here when none is
 * held; false: a partial clean, which records no clean time), title, cleanSucText (the
 * result when something was cleaned), cleanSkipText (when nothing was), id. Junk and special
 * cleans run the clean job (what their pages handed it); the acceleration ends the background
 * processes of the other apps.
 */
@Route(path = "/module_clean/phone_add_speed")
class PhoneAddSpeedFragment : BaseFragment() {
    /**
     * A getter, so it reads the arguments on every use; no arguments or no type means the
     * acceleration (6).
     */
    private val type get() = arguments?.getInt("type", ACCELERATION) ?: ACCELERATION
    private val title get() = arguments?.getString("title") ?: if (type == 0) "垃圾清理" else "手机加速"
    /**
     * True unless the caller passed false; with no arguments at all it is also true.
     */
    private val allChecked get() = arguments?.getBoolean("isAllChecked", true) != false
    /**
     * Set when the page first shows; finish() measures the animation delay from it.
     */
    private var started = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = AnimationPageLayout(requireActivity())
        page.setData(
            title, if (type == ACCELERATION) "正在加速..." else "正在清理...",
            intArrayOf(Color.parseColor("#2E6BF0"), Color.parseColor("#003AC9")), "clean_main.zip", "clean_main_uncheck.json"
        )
        return page.container.also { page.backIcon.setOnClickListener { router.back() } }
    }

    override fun onFragmentFirstVisible() {
        started = SystemClock.uptimeMillis()
        if (type == ACCELERATION) {
            // The worker thread is given the application context, which does not depend on the
            // fragment still being attached.
            val context = requireContext().applicationContext
            // finish() runs back on the main thread through the view. "Cleaned" means at least one
            // app was ended; the byte count is 0, and the text gives the number ended.
            Thread { endBackgroundApps(context).let { view?.post { finish(it > 0, 0, "已结束${it}个后台应用") } } }.start()
            return
        }
        // The scan callback calls clean(), which reads CleanAppImpl.lastScan() again once the scan
        // completes.
        if (type == 0 && CleanAppImpl.lastScan() == null) { // no scan held: scan the junk as the clean tab does, then clean it all
            CleanAppImpl(activity, router).startScan(object : CleanAppImpl.ScanCallback {
                override fun onSizeChanged(size: Long) {}

                override fun onScanComplete(dataList: List<BaseNode>?) = clean()
            })
            return
        }
        clean()
    }

    private fun clean() {
        // Only a full junk clean hands the files here, namely every file of every row of the last
        // scan. In other cases the clean job is run with whatever the caller's page gave it.
        if (type == 0 && allChecked) {
            CleanJob(activity, type).clean(CleanAppImpl.lastScan().orEmpty().flatMap { it.files }, false)
        }
        // Either count above zero makes the result "cleaned"; finish() also records the byte count
        // for junk.
        CleanJob.run { bytes, files -> finish(bytes > 0 || files > 0, bytes, null) }
    }

    /** Ends the background processes of the installed apps other than this one and the system's; how many. */
    private fun endBackgroundApps(context: Context): Int {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val apps = context.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
        apps.forEach { manager.killBackgroundProcesses(it.packageName) }
        val memory = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
        // The used share is computed in Long before the division: with 8 GB total and 2 GB
        // available, 6 GB × 100 / 8 GB gives 75. A zero total skips the update and avoids dividing
        // by zero.
        if (memory.totalMem > 0) Constants.setMemoryPercent(((memory.totalMem - memory.availMem) * 100 / memory.totalMem).toInt())
        return apps.size
    }

    /**
     * Records the clean (its function's clean time only when all was checked; a partial junk clean
     * has the clean tab scan again), then shows the result page once the animation has played.
     */
    private fun finish(cleaned: Boolean, bytes: Long, text: String?) {
        val prefs = kuePreferences(Kue.getKue()).edit()
        // Types 0 to 6 have a key; any other type records no time. A partial clean (allChecked
        // false) also records none.
        TIME_KEYS[type]?.takeIf { allChecked }?.let { prefs.putLong(it, System.currentTimeMillis()) }
        if (type == 1) prefs.putInt("num_picture_clean", 1)
        if (type == ACCELERATION) prefs.putInt("num_phone_add_speed", 1)
        prefs.apply()
        // A junk clean adds its bytes to the running total and forgets the scan, so the next junk
        // clean scans again. A partial clean also tells the clean tab to refresh.
        if (type == 0) {
            CleanStatus.addCleanSize(bytes)
            CleanAppImpl.clearLastScan()
            if (!allChecked) LiveEventBus.get("update_garbage_notcheckall_clean", java.lang.Boolean.TYPE).post(true)
        }
        WidgetUpdater.update(BaseApplication.app)
        // When something was cleaned, the text is the acceleration's count, or else cleanSucText,
        // or else a default (the junk size for type 0). When nothing was cleaned, it is
        // cleanSkipText or a default that depends on the type.
        val content = if (cleaned) text ?: arguments?.getString("cleanSucText")
            ?: (if (type == 0) "已清理${CleanAppImpl.formatSize(bytes)}垃圾" else "清理完成") else arguments?.getString("cleanSkipText")
            ?: if (type == ACCELERATION) "手机已经很流畅了" else "手机已经很干净了"
        // The same delay as the cleaning page: at least ANIMATION_MS since started, and never
        // below 0. router.back() comes first, so the result page takes this page's place in the
        // back stack.
        view?.postDelayed({
            if (!isAdded) return@postDelayed
            router.back()
            router.navigate(
                "/module_clean/main/clean_succ",
                mapOf("type" to type, "title" to title, "contentText" to content, "id" to (arguments?.getInt("id", -1) ?: -1))
            )
        }, (started + ANIMATION_MS - SystemClock.uptimeMillis()).coerceAtLeast(0))
    }

    companion object {
        /**
         * The acceleration type; it is also the default when no type is given.
         */
        const val ACCELERATION = 6
        /** How long the animation page plays at least. */
        const val ANIMATION_MS = 3000L

        /** The time of the last clean of each type, as CleanStatus reads it. */
        private val TIME_KEYS = listOf(
            "time_main_clean", "time_picture_clean", "time_video_clean", "time_qq_clean",
            "time_wechat_clean", "time_uninstall_clean", "time_phone_add_speed"
        ).withIndex().associate { it.index to it.value }
    }
}
