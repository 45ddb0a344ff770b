/*
 * Drives the clean tab end to end on Robolectric: two 1 MiB junk files are written to external
 * storage, the app starts with its permissions and agreement already given, and the tests tap
 * through to the detail, clean, speed-up and result pages. Most tests wait on
 * CleanAppImpl.lastScan(), which is null until a scan ends and then holds the rows it found. The
 * preference time_main_clean decides whether the tab scans again, so tests clear it when they need
 * a fresh scan.
 */
package com.zm.module.clean

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zm.clean.Device
import com.zm.clean.StartApp
import com.zm.clean.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.CleanSuccFragment
import com.zm.module.clean.component.GarbageDetailFragment
import com.zm.module.clean.component.SceneSplashActivity
import com.zm.module.clean.impl.CleanAppImpl
import com.zm.module.mine.component.SecretsFragment
import component.PermissionDialog
import configs.ConfigUrls
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.ReverseButtonAnimUtils
import java.io.File
import java.time.Duration

/** The clean tab's jobs, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class CleanTabTest {
    /**
     * Created with each test instance, so every test starts with 2 MiB of junk: this file in the
     * app's cache folder under Android/data and the apk below.
     */
    private val cache = junk("Android/data/com.zm.clean/cache/img.cache", 1024 * 1024)
    private val apk = junk("Download/old.apk", 1024 * 1024)

    private fun junk(path: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /**
     * Grants the permissions and marks the user agreement as shown before launch; without them the
     * permission dialog shows and no scan starts, as the last test checks.
     */
    private fun allowed(): CleanFragment {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        return launch()
    }

    private fun launch(): CleanFragment {
        StartApp.launch()
        val tab = (RouteNavigator.currentFragment() as MainFragment).findTabFragment("/module_clean/main") as CleanFragment
        // Lets the app run until the first scan has a result, within five seconds, so callers see
        // the totals filled in.
        StartApp.run(Duration.ofSeconds(5)) { CleanAppImpl.lastScan() != null }
        return tab
    }

    private fun text(tab: CleanFragment, id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    private fun current() = RouteNavigator.currentFragment()!!

    @Test
    fun cleanTabScansJunkAndShowsItsTotal() {
        val tab = allowed()
        // The size is split over a number view and a unit view, so the two are joined: 1 MiB + 1
        // MiB reads as 2MB.
        assertEquals("2MB", text(tab, R.id.clean_garbage_num) + text(tab, R.id.clean_garbage_unit))
        assertEquals("查看垃圾详情 >", text(tab, R.id.clean_garbage_details))
        assertEquals("立即清理", text(tab, R.id.clean_btn))
    }

    @Test
    fun garbageDetailsListTheJunkByKind() {
        allowed().requireView().findViewById<View>(R.id.clean_garbage_details).performClick()
        StartApp.run(Duration.ofSeconds(2))
        val detail = current() as GarbageDetailFragment
        // One row per kind with its size, and the button repeats the total of the checked rows.
        assertEquals(listOf("垃圾详情", "缓存垃圾", "1MB", "安装包", "1MB", "立即清理2MB"), StartApp.texts(detail.requireView()))
    }

    @Test
    fun cleaningDeletesTheJunkAndTheResultPageSaysSoThenANewScanFindsNone() {
        allowed().requireView().findViewById<View>(R.id.clean_btn).performClick()
        StartApp.run(Duration.ofSeconds(5))
        val result = current() as CleanSuccFragment
        assertTrue(StartApp.texts(result.requireView()).containsAll(listOf("垃圾清理", "已清理2MB垃圾")))
        assertFalse(cache.exists() || apk.exists())
        // Clearing the clean time makes the tab count as not cleaned, so going back starts a new
        // scan instead of keeping the cleaned state for ten minutes.
        kuePreferences(Kue.getKue()).edit().putLong("time_main_clean", 0).commit()
        result.onBackPressed()
        StartApp.run(Duration.ofSeconds(5)) { CleanAppImpl.lastScan() != null }
        // An empty list, not null, shows that a scan ran and found nothing.
        assertEquals(emptyList<Any>(), CleanAppImpl.lastScan())
    }

    @Test
    fun aPartialCleanFromTheDetailsRecordsNoCleanTimeAndTheTabScansAgain() {
        allowed().requireView().findViewById<View>(R.id.clean_garbage_details).performClick()
        StartApp.run(Duration.ofSeconds(2))
        val detail = current().requireView()
        // Unchecking the apk row drops its 1 MiB, so the button then reads 1MB.
        StartApp().find(detail, "安装包")!!.findViewById<View>(R.id.iv_check).performClick()
        StartApp().find(detail, "立即清理1MB")!!.performClick()
        StartApp.run(Duration.ofSeconds(5))
        assertTrue(current() is CleanSuccFragment)
        assertFalse(cache.exists())
        assertTrue(apk.exists())
        // A clean of only some rows leaves time_main_clean unset, so the tab scans again and finds
        // just the kept apk.
        assertEquals(0L, kuePreferences(Kue.getKue()).getLong("time_main_clean", 0))
        assertEquals(listOf("安装包"), CleanAppImpl.lastScan()!!.map { it.title })
    }

    @Test
    fun accelerationRunsTheSpeedUpPageAndEndsOnTheResultPage() {
        allowed().requireView().findViewById<View>(R.id.acceleration_layout).performClick()
        // The row opens the speed-up page at once, before the app is run; the page is told apart
        // by its class name.
        assertEquals("PhoneAddSpeedFragment", current().javaClass.simpleName)
        StartApp.run(Duration.ofSeconds(5))
        assertEquals(listOf("手机加速", "手机已经很流畅了"), StartApp.texts(current().requireView()).filter { it.startsWith("手机") })
        assertTrue(kuePreferences(Kue.getKue()).getLong("time_phone_add_speed", 0) > 0)
    }

    @Test
    fun stopAnimEndsTheCleanButtonsEndlessPulse() {
        val button = View(RuntimeEnvironment.getApplication())
        val pulse = ReverseButtonAnimUtils.startAnim(button)
        ReverseButtonAnimUtils.stopAnim(button)
        // The animator that startAnim returned is the one stopAnim ends.
        assertFalse(pulse.isStarted)
    }

    @Test
    fun aSingleButtonPermissionDialogKeepsItsOneLabel() {
        val dialog = PermissionDialog.newInstance().apply { singleButtonMode = true; agreed = true }
        dialog.show(launch().parentFragmentManager, "single")
        StartApp.run(Duration.ofSeconds(1))
        assertEquals("知道了", dialog.requireView().findViewById<TextView>(R.id.tv_agree).text.toString())
    }

    @Test
    fun comingBackFromTheResultPagesSplashStepShowsTheNextStepOnce() {
        // A strategy of three identical splash steps, stored with the speed-up page's title as the
        // preference key.
        val splash = """{"position": "ql_cp", "category_id": 4, "rate": 100}"""
        kuePreferences(Kue.getKue()).edit().putString("手机加速", """{"strategy": [$splash, $splash, $splash], "version": "1"}""").commit()
        allowed().requireView().findViewById<View>(R.id.acceleration_layout).performClick()
        StartApp.run(Duration.ofSeconds(8))
        val activity = current().requireActivity()
        // Drains the activities started for a result and keeps the splash ones; each call sees
        // only those started since the last call.
        fun splashes() = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .filter { it.intent.component?.className == SceneSplashActivity::class.java.name }.toList()
        val first = splashes().single()
        // the splash covers the result page, closes, and the page shows again
        Device.leave("splash")
        shadowOf(activity).receiveResult(first.intent, Activity.RESULT_OK, null)
        Device.back()
        StartApp.run(Duration.ofSeconds(1))
        // Exactly one new splash, the next step, after the first one returned.
        assertEquals(1, splashes().size)
    }

    @Test
    fun withoutStoragePermissionThePermissionDialogShowsAndItsAgreementLinkOpensTheWebPage() {
        val tab = launch()
        // Without storage permission the tab shows this dialog under the tag shoesAddition, and no
        // scan runs.
        val dialog = tab.parentFragmentManager.findFragmentByTag("shoesAddition") as PermissionDialog
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(null, CleanAppImpl.lastScan())
        val content = dialog.requireView().findViewById<TextView>(R.id.tv_content)
        val spans = content.text as Spanned
        // Finds the clickable span that covers exactly the agreement link text and clicks it as a
        // tap would.
        spans.getSpans(0, spans.length, ClickableSpan::class.java)
            .first { spans.substring(spans.getSpanStart(it), spans.getSpanEnd(it)) == "《用户协议》" }.onClick(content)
        StartApp.run(Duration.ofSeconds(1))
        val page = current() as SecretsFragment
        // The agreement page's root view is a WebView loading the configured agreement URL.
        assertEquals(ConfigUrls.userAgreementUrl(), shadowOf(page.requireView() as WebView).lastLoadedUrl)
    }
}
