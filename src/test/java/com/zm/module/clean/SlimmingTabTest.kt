/*
 * Tests the slimming tab and the video page on Robolectric by creating sized files on external
 * storage, launching the app and tapping the slimming tab. slimmingTab() waits until both the
 * category counts and the big-file list are filled, since the tab finishes them after it shows.
 * The daily slimming dialog stores today's date under slim_dialog_show. Tests that do not look at
 * the dialog preset that date, so it stays away.
 */
package com.zm.module.clean

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zm.clean.Device
import com.zm.clean.StartApp
import com.zm.clean.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.SlimmingFragment
import component.CommonDialog
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import utils.CleanStatus
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

/** The slimming tab's and the video page's jobs, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SlimmingTabTest {
    private val mb = 1024 * 1024L

    /**
     * setLength gives the file its size without writing its bytes, so large files cost little.
     */
    private fun file(path: String, size: Long) = File(Environment.getExternalStorageDirectory(), path)
        .apply { parentFile!!.mkdirs(); RandomAccessFile(this, "rw").use { it.setLength(size) } }

    /** Starts the app with its permissions and taps the slimming tab; returns the main tabs. */
    private fun openSlimmingTab(): MainFragment {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch()
        val main = RouteNavigator.currentFragment() as MainFragment
        // The tab button carries its route as its view tag.
        main.requireView().findViewWithTag<View>("/module_clean/slimming").performClick()
        return main
    }

    private fun slimmingTab(): SlimmingFragment {
        val tab = openSlimmingTab().findTabFragment("/module_clean/slimming") as SlimmingFragment
        // Runs for up to five seconds, until the album count has text and the big-file list has
        // rows.
        StartApp.run(Duration.ofSeconds(5)) { text(tab, R.id.album_count).isNotEmpty() && tab.itemAdapter!!.data.isNotEmpty() }
        return tab
    }

    private fun text(tab: SlimmingFragment, id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    private fun commonDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<CommonDialog>().filter { it.isShowing }

    @Test
    fun slimmingTabShowsFreeStorageTheCountsByCategoryAndTheBigFilesLargestFirst() {
        file("DCIM/Camera/trip.mp4", 30 * mb)
        file("Download/movie.MKV", 12 * mb)
        file("Download/old.apk", 15 * mb)
        // A file with an unknown extension still counts as a big file.
        file("backup.xyz", 20 * mb)
        file("Download/small.mp4", 9 * mb)
        // Small files count in the categories but stay out of the big-file list.
        file("Pictures/a.jpg", 1000)
        file("tencent/MicroMsg/video/v.mp4", 1000)
        file("tencent/QQfile_recv/d.pdf", 1000)
        val tab = slimmingTab()
        assertEquals("38%", text(tab, R.id.space_percent_num))
        assertEquals(R.drawable.bg_main_top2, shadowOf(tab.requireView().findViewById<ImageView>(R.id.slimming_top_bg).drawable).createdFromResId)
        val counts = listOf(R.id.album_count, R.id.video_count, R.id.music_count, R.id.doc_count, R.id.wechat_count, R.id.qq_count, R.id.install_package_count)
        // The upper-case MKV counts as a video beside the two mp4s, while the two small files in
        // the app-specific folders are counted under wechat_count and qq_count rather than as a
        // video or a document.
        assertEquals(listOf("1张", "3个", "0个", "0个", "1个", "1个", "1个"), counts.map { text(tab, it) })
        // Big files are listed largest first, 30, 20, 15 and 12 MiB; the 9 MiB video is left out.
        assertEquals(listOf("trip.mp4", "backup.xyz", "old.apk", "movie.MKV"), tab.itemAdapter!!.data.map { File(it.path!!).name })
        // Exactly one CommonDialog shows, the daily one, and today's date is stored for it.
        assertEquals(listOf("每日瘦身"), commonDialogs().map { StartApp.texts(it.window!!.decorView).first() })
        assertEquals(CleanStatus.todayDate(), kuePreferences(Kue.getKue()).getString("slim_dialog_show", ""))
    }

    @Test
    fun closingTheAppBeforeTheTabsScansEndLeavesTheirResultsUnshown() {
        kuePreferences(Kue.getKue()).edit().putString("slim_dialog_show", CleanStatus.todayDate()).commit()
        file("DCIM/Camera/trip.mp4", 30 * mb)
        val main = openSlimmingTab()
        val tab = main.findTabFragment("/module_clean/slimming")!!
        // the tab's big-file scan and category query end after the app has closed
        main.requireActivity().run { finish(); Device.front(this) }
        StartApp.run(Duration.ofSeconds(2))
        assertEquals(null, tab.view)
    }

    @Test
    fun tappingBigFilesSelectsThemAndTheDeleteButtonTotalsTheSelection() {
        kuePreferences(Kue.getKue()).edit().putString("slim_dialog_show", CleanStatus.todayDate()).commit()
        file("DCIM/Camera/trip.mp4", 30 * mb)
        file("Download/movie.mkv", 12 * mb)
        val tab = slimmingTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.max_file_recyclerView)
        val button = tab.requireView().findViewById<TextView>(R.id.delete_btn)
        fun tap(row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        tap(0)
        tap(1)
        // Rows 0 and 1 hold the 30 and 12 MiB files, so with both selected the button reads 42MB.
        assertEquals(View.VISIBLE to "删除42MB", button.visibility to button.text.toString())
        tap(0)
        assertEquals(View.VISIBLE to "删除12MB", button.visibility to button.text.toString())
        tap(1)
        // With nothing selected, the delete button hides.
        assertEquals(View.GONE, button.visibility)
        // The preset date keeps the daily dialog from showing.
        assertEquals(emptyList<CommonDialog>(), commonDialogs())
    }

    @Test
    fun deletingTheSelectedFilesDeletesThemAndTheListDropsThem() {
        kuePreferences(Kue.getKue()).edit().putString("slim_dialog_show", CleanStatus.todayDate()).commit()
        val files = listOf(file("DCIM/Camera/trip.mp4", 30 * mb), file("Download/movie.mkv", 12 * mb), file("Download/big.zip", 11 * mb))
        val tab = slimmingTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.max_file_recyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        tab.requireView().findViewById<View>(R.id.delete_btn).performClick()
        StartApp.run(Duration.ofSeconds(4))
        // Only the two selected files are deleted; the 11 MiB zip stays.
        assertEquals(listOf(false, false, true), files.map { it.exists() })
        assertTrue(RouteNavigator.currentFragment() is MainFragment)
        assertEquals(listOf("big.zip"), tab.itemAdapter!!.data.map { File(it.path!!).name })
        // Both deleted files were videos, so the video count drops to zero while the list keeps
        // big.zip.
        assertEquals("0个", text(tab, R.id.video_count))
    }

    @Test
    fun videoPageShowsItsTwoTabsTheShotAndTheDownloadedVideos() {
        file("DCIM/Camera/trip.mp4", 3 * mb)
        file("Download/movie.mkv", 2 * mb)
        // A text file, which neither video tab lists.
        file("Download/notes.txt", 1000)
        slimmingTab().router.navigate("/module_clean/slimming/video")
        StartApp.run(Duration.ofSeconds(2))
        val video = RouteNavigator.currentFragment()!!
        val tabs = video.requireView().findViewById<SlidingTabLayout>(R.id.tl_main_video)
        assertEquals(listOf("拍摄", "下载"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        fun videos(): List<Any> {
            StartApp.run(Duration.ofSeconds(1))
            val pager = video.requireView().findViewById<ViewPager>(R.id.viewPager)
            // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
            // finds the page now shown.
            val page = video.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${pager.currentItem}")!!
            val list = page.requireView().findViewById<ListView>(R.id.lv_videos)
            // Each item reads as the file name, two spaces and the size.
            return (0 until list.adapter.count).map { list.adapter.getItem(it) }
        }
        assertEquals(listOf("trip.mp4  3MB"), videos())
        (tabs.getTitleView(1).parent as View).performClick()
        // Tapping the second title's parent, the tab view itself, has switched the pager to the
        // download page, which lists only the downloaded video.
        assertEquals(listOf("movie.mkv  2MB"), videos())
    }
}
