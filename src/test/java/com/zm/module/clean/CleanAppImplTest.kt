/*
 * Tests CleanAppImpl, the junk scanner and its detail list, on files written to Robolectric's
 * external storage. scan starts the scan and runs the looper until CleanAppImpl.lastScan returns
 * the grouped result. That result is a list of kind titles whose children are per-app or
 * per-folder entries. The list test shows the list in a bare FragmentActivity and clicks rows by
 * adapter position. The clean test runs CleanJob on the checked entries and waits for the freed
 * byte count.
 */
package com.zm.module.clean

import android.os.Environment
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zm.clean.StartApp
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.data.iteminfo.CleanSpicialAppItemInfo
import com.zm.module.clean.impl.CleanAppImpl
import com.zm.module.clean.job.CleanJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.Duration

/** The junk scan's grouping, the detail list's checks and the clean of the checked entries. */
@RunWith(RobolectricTestRunner::class)
class CleanAppImplTest {
    /**
     * A plain FragmentActivity is enough to host the list; JUnit makes a new test instance, and so
     * a new activity, for each test.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val impl = CleanAppImpl(activity, RouteNavigator)

    private fun file(path: String, size: Int = 1000) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun scan(): List<CleanSpicialAppItemInfo> {
        impl.startScan(object : CleanAppImpl.ScanCallback {
            override fun onSizeChanged(size: Long) {}
            override fun onScanComplete(dataList: List<BaseNode>?) {}
        })
        // Stops as soon as a result exists; if none arrives in 5 seconds, the !! below throws.
        StartApp.run(Duration.ofSeconds(5)) { CleanAppImpl.lastScan() != null }
        return CleanAppImpl.lastScan()!!
    }

    /**
     * A child of any other type makes the cast throw.
     */
    private fun entries(kind: CleanSpicialAppItemInfo) = kind.childNode.map { it as CleanSpicialAppItemInfo }

    @Test
    fun scanGroupsJunkByKindThenByAppOrFolder() {
        // Junk here is the app's own cache, another package's folder under Android/data, logs
        // matched by extension in any case, the tmp file, the .thumbnails image and the apk.
        // kept.db and song.mp3 must not be counted.
        file("Android/data/com.zm.clean/cache/a.cache", 3000)
        file("Android/data/com.zm.clean/files/kept.db")
        file("Android/data/com.gone.app/files/left.dat", 2000)
        file("logs/a.log")
        file("logs/b.log")
        file("other/c.LOG")
        file("tmp/x.tmp")
        file("DCIM/.thumbnails/t.jpg")
        file("Download/old.apk", 4000)
        file("Music/song.mp3")
        val kinds = scan()
        // Kinds come in a fixed order, and a kind with no files is left out; the single-kind test
        // below relies on that.
        assertEquals(listOf("缓存垃圾", "残留文件", "日志文件", "临时文件", "安装包"), kinds.map { it.title })
        assertTrue(kinds.all { it.nodeLevel == CleanSpicialAppItemInfo.TITLE })
        // Entry titles are sorted because their order within a kind is not asserted; the app's own
        // cache appears under a label rather than its package name.
        assertEquals(listOf(listOf("手机清理"), listOf("com.gone.app"), listOf("logs", "other"), listOf("DCIM/.thumbnails", "tmp"), listOf("old.apk")),
            kinds.map { kind -> entries(kind).map { it.title }.sorted() })
        // A kind's size sums its entries: logs 1000 + 1000 + 1000 = 3000, and tmp with thumbnails
        // 1000 + 1000 = 2000.
        assertEquals(listOf(3000L, 2000L, 3000L, 2000L, 4000L), kinds.map { it.size })
        assertEquals(listOf("a.log", "b.log"), entries(kinds[2]).first { it.title == "logs" }.files.map { it.title }.sorted())
        // 3000 + 2000 + 3000 + 2000 + 4000 = 14000, with kept.db and song.mp3 excluded.
        assertEquals(14000L, CleanAppImpl.getTotalGarbageSize())
    }

    @Test
    fun checkingTitleOrEntryCascadesInTheDetailList() {
        file("logs/a.log", 1000)
        file("other/b.log", 2000)
        val logs = scan().single()
        val list = impl.createListView(object : CleanAppImpl.OnScanFinishListener {
            override fun onScanFinish() {}
        }) as RecyclerView
        var selected = -1L
        impl.setOnCleanSizeChangeListener(object : CleanAppImpl.OnCleanSizeChangeListener {
            override fun onCleanSizeChange(deleteSize: Long) {
                selected = deleteSize
            }
        })
        activity.setContentView(list)
        fun row(i: Int): View {
            // Every lookup measures and lays out again, so the holders match the latest checks and
            // expansion.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Row 0 is the title. Everything starts checked, so clicking the title's check clears the
        // title and both entries and reports 0 selected.
        row(0).findViewById<View>(R.id.iv_check).performClick()
        assertEquals(listOf(false, false, false), (listOf(logs) + entries(logs)).map { it.isChecked })
        assertEquals(0L, selected)
        // Clicking the title row itself expands it, putting the two entries at positions 1 and 2.
        row(0).performClick()
        // Checking one entry leaves the title unchecked; checking the second makes all checked,
        // the title follows, and 1000 + 2000 = 3000 is selected.
        row(1).findViewById<View>(R.id.iv_check).performClick()
        assertFalse(logs.isChecked)
        row(2).findViewById<View>(R.id.iv_check).performClick()
        assertTrue(logs.isChecked)
        assertEquals(3000L, selected)
        // Unchecking row 2 clears the title again, and the selection drops to the first entry's
        // size in child order.
        row(2).findViewById<View>(R.id.iv_check).performClick()
        assertFalse(logs.isChecked)
        assertEquals(entries(logs)[0].size, selected)
    }

    @Test
    fun cleanDeletesOnlyTheCheckedEntries() {
        val kept = file("logs/a.log", 1000)
        val gone = file("Download/old.apk", 2000)
        // Only the log entries are unchecked, so the apk stays checked and isAllChecked is false.
        scan().first { it.title == "日志文件" }.childNode.forEach { (it as CleanSpicialAppItemInfo).isChecked = false }
        assertFalse(impl.isAllChecked())
        impl.clean()
        var freed = -1L
        // freed starts at -1 so the wait can tell an answer of 0 from no answer yet.
        CleanJob.run { bytes, _ -> freed = bytes }
        StartApp.run(Duration.ofSeconds(2)) { freed >= 0 }
        assertEquals(2000L, freed)
        assertTrue(kept.exists())
        assertFalse(gone.exists())
    }
}
