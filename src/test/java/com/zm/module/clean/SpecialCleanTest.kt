/*
 * Runs the five special cleans against real files written under external storage. In each test,
 * file() first creates the files. open() grants the permissions, marks the agreement as shown,
 * launches the app, taps the entry and waits until BaseCleanImpl.lastResult(type) is set, plus a
 * second for the page to draw. Views are found only by what is shown: views() walks the current
 * fragment's tree in pre-order and skips hidden subtrees, texts() gives their non-blank texts in
 * that order, and tap() clicks the nearest clickable ancestor of the view that has exactly the
 * given text. Each test then checks both the page's texts and which files still exist.
 */
package com.zm.module.clean

import android.Manifest
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zm.clean.StartApp
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.adapter.JunkListAdapter
import com.zm.module.clean.data.info.BaseCleanSpicialInfo
import com.zm.module.clean.impl.BaseCleanImpl
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The special cleans (types 1 to 5), each from its entry on the clean tab, and the rules of their detail pages. */
@RunWith(RobolectricTestRunner::class)
class SpecialCleanTest {
    /**
     * Writes size zero bytes after creating any missing folders, then backdates the file by days.
     * days is a Long, so the product cannot overflow Int: 100 days is 8,640,000,000 ms.
     */
    private fun file(path: String, size: Int = 1000, days: Long = 0) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(size))
        setLastModified(System.currentTimeMillis() - days * 24 * 3600 * 1000)
    }

    /** From the start, with the permissions given, the clean tab's entry [title] opens the special clean of [type] and its scan ends. */
    private fun open(title: String, type: Int) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch()
        tap(title)
        // Waits up to five seconds for the scan result, then runs a further second so the result
        // reaches the views.
        StartApp.run(Duration.ofSeconds(5)) { BaseCleanImpl.lastResult(type) != null }
        StartApp.run(Duration.ofSeconds(1))
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so a hidden page adds none of its
     * texts. The pre-order is what the exact-order assertions rely on.
     */
    private fun views(view: View = RouteNavigator.currentFragment()!!.requireView()): List<View> =
        if (!view.isShown) emptyList() else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts() = views().mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotBlank() }

    /** Taps what shows [text] (or the row it is in), then lets the app run; [wait] seconds for a clean. */
    private fun tap(text: String, wait: Long = 2) {
        // Matches the whole text exactly; first() throws if no shown view has it, which fails the
        // test.
        val view = views().first { (it as? TextView)?.text?.toString() == text }
        // The sequence starts at the view itself, so a clickable text view is clicked directly.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        StartApp.run(Duration.ofSeconds(wait))
    }

    private fun click(id: Int, index: Int = 0) {
        // index picks among views sharing an id, counted in tree order.
        views().filter { it.id == id }[index].performClick()
        StartApp.run(Duration.ofSeconds(1))
    }

    private fun rows() = views().filterIsInstance<ListView>().first()

    @Test
    fun pictureCleanListsThePicturesByFolderAndCleansTheCheckedFolder() {
        val camera = listOf(file("DCIM/Camera/a.jpg"), file("DCIM/Camera/b.jpg"))
        val shot = file("Pictures/Screenshots/s.png")
        open("图片专清", 1)
        // dropWhile removes everything before the first folder's name, leaving for each folder its
        // name, path and picture count, followed by the button.
        assertEquals(listOf("Camera", "DCIM/Camera", "2张", "Screenshots", "Pictures/Screenshots", "1张", "一键清理"), texts().dropWhile { it != "Camera" })
        // The second laid-out row is the Screenshots folder; checking only it makes the button
        // count one picture.
        rows().getChildAt(1).findViewById<View>(R.id.control_id_spicial_clean_icon_check).performClick()
        tap("一键清理1张", 5)
        assertTrue(texts().contains("已清理1张图片"))
        // The unchecked folder's files must survive the clean.
        assertTrue(camera.all { it.exists() })
        assertFalse(shot.exists())
    }

    @Test
    fun pictureDetailsSwipedTwoPagesOnRemoveTheFirstPage() {
        (1..3).forEach { file("Pictures/f$it/p.jpg") }
        open("图片专清", 1)
        tap("f1")
        val pager = views().filterIsInstance<ViewPager>().first()
        pager.offscreenPageLimit = 1 // the pager's default; the page keeps 100, so a swipe drops a page from the 102nd on
        pager.setCurrentItem(2, false)
        assertEquals(2, pager.childCount)
    }

    @Test
    fun shortVideoCleanCleansTheCachesOfTheAppsLeftChecked() {
        // 2048 and 3072 bytes show as 2KB and 3KB; both apps start checked, so the button shows
        // 5KB.
        val douyin = file("Android/data/com.ss.android.ugc.aweme/cache/v.mp4", 2048)
        val kuaishou = file("Android/data/com.smile.gifmaker/cache/v.mp4", 3072)
        open("短视频专清", 2)
        assertTrue(texts().containsAll(listOf("抖音", "已选2KB", "快手", "已选3KB", "一键清理5KB")))
        // Tapping the first app's row unchecks it, leaving 3KB to clean.
        tap("抖音")
        tap("一键清理3KB", 5)
        assertTrue(texts().contains("已清理3KB垃圾"))
        // The app left unchecked keeps its cache.
        assertTrue(douyin.exists())
        assertFalse(kuaishou.exists())
    }

    @Test
    fun qqCleanListsQQsFilesByKindAndItsDetailPageCleansTheCheckedDay() {
        val cache = file("tencent/MobileQQ/diskcache/c.dat")
        val today = file("tencent/MobileQQ/chatpic/a.jpg")
        val older = file("tencent/MobileQQ/chatpic/b.jpg", days = 40)
        file("tencent/MobileQQ/123/ptt/v.amr")
        file("tencent/QQfile_recv/doc.pdf")
        open("QQ专清", 3)
        // Reads the adapter's groups directly: each kind's title with the number of files under
        // it.
        val kinds = (rows().adapter as JunkListAdapter).items.map { it.title to it.childItem.size }
        // The two chatpic files make one kind of two; the ptt, QQfile_recv and diskcache folders
        // each make a kind of one.
        assertEquals(listOf("垃圾文件" to 1, "图片" to 2, "语音" to 1, "文件" to 1), kinds)
        tap("图片")
        // The two pictures are 40 days apart and land in two groups of one item each.
        assertEquals(2, texts().count { it == "图片1项" })
        // The first checkbox in tree order is the group with today's picture, which the assertions
        // below expect gone.
        click(R.id.iv_check)
        tap("立即清理1项", 5)
        assertTrue(texts().contains("已清理完成"))
        assertFalse(today.exists())
        // The older picture and the junk cache were not checked, so both must remain.
        assertTrue(older.exists() && cache.exists())
    }

    @Test
    fun qqDetailDateFilterShowsOnlyOlderFilesAndCleansWhatItShows() {
        val today = file("tencent/MobileQQ/chatpic/a.jpg")
        val older = file("tencent/MobileQQ/chatpic/b.jpg", days = 100)
        open("QQ专清", 3)
        tap("图片")
        // Checks everything, then opens the date filter and picks the three-month option, which
        // leaves only the 100-day-old picture listed.
        click(R.id.control_id_spicial_clean_icon_check)
        click(R.id.control_id_spicial_clean_second_icon_check_image)
        tap("3个月以前")
        assertEquals(1, texts().count { it == "图片1项" })
        tap("立即清理1项", 5)
        // Today's picture was checked before the filter hid it; it must survive, so hiding an item
        // removes it from the clean.
        assertTrue(today.exists())
        assertFalse(older.exists())
    }

    @Test
    fun weChatCleanStartsWithItsJunkCheckedAndSelectAllCleansEverything() {
        // 3072 bytes of cache show as 3KB and are checked from the start; the 1024-byte picture is
        // not.
        val cache = file("tencent/MicroMsg/abc/cache/x.tmp", 3072)
        val picture = file("tencent/MicroMsg/abc/image2/p.jpg", 1024)
        open("微信专清", 4)
        assertTrue(texts().containsAll(listOf("垃圾文件", "图片", "一键清理3KB")))
        tap("垃圾文件")
        // Tapping the junk row shows a toast instead of unchecking it.
        assertEquals("已智能检测，可放心清理", ShadowToast.getTextOfLatestToast())
        tap("放心清理")
        // After that tap, both files are selected: 3KB + 1KB = 4KB.
        assertTrue(texts().containsAll(listOf("已选4KB", "一键清理4KB")))
        tap("一键清理4KB", 5)
        assertFalse(cache.exists() || picture.exists())
    }

    @Test
    fun uninstallResidueListsTheFoldersOfAppsGoneAndItsDetailPageCleansTheCheckedFiles() {
        // 1024 + 2048 bytes make the 3KB shown; the row's subtitle joins both folders of the
        // package with a comma.
        val save = file("Android/data/com.old.game/files/save.dat", 1024)
        val obb = file("Android/obb/com.old.game/main.obb", 2048)
        open("卸载残留", 5)
        assertTrue(texts().containsAll(listOf("com.old.game", "Android/data/com.old.game, Android/obb/com.old.game", "已选3KB")))
        tap("com.old.game")
        // Shown in tree order: the title, the count, the select-all control, then each file with
        // its size and the button.
        assertEquals(listOf("com.old.game", "共2个内容", "全选", "save.dat", "1KB", "main.obb", "2KB", "清理2项"), texts())
        // The first tv_checked belongs to save.dat's row; unchecking it leaves main.obb, 2KB, as
        // the one item.
        click(R.id.tv_checked)
        tap("清理1项", 5)
        assertTrue(texts().contains("已清理2KB垃圾"))
        assertTrue(save.exists())
        assertFalse(obb.exists())
    }

    @Test
    fun dateFilterUnchecksWhatItHidesSoTheCountIsWhatGetsCleaned() {
        val recent = file("DCIM/Camera/new.jpg")
        val old = file("DCIM/Camera/old.jpg", days = 100)
        open("图片专清", 1)
        tap("Camera")
        // Selecting all counts both pictures.
        click(R.id.control_id_spicial_clean_icon_check)
        assertTrue(texts().contains("清理2张"))
        click(R.id.control_id_spicial_clean_second_icon_check_image)
        tap("3个月以前")
        // Adapter item 0 is a group list of BaseCleanSpicialInfo; after the filter it holds only
        // the old picture.
        assertEquals(listOf(old.path), (rows().adapter.getItem(0) as List<*>).map { (it as BaseCleanSpicialInfo).path })
        click(R.id.control_id_spicial_clean_second_icon_check_image)
        tap("全部")
        // Switching back to all still counts one, because the filter unchecked the recent picture
        // and nothing re-checks it.
        assertTrue(texts().contains("清理1张"))
        tap("清理1张", 5)
        assertTrue(recent.exists())
        assertFalse(old.exists())
    }
}
