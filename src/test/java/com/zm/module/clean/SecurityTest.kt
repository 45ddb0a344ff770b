/*
 * Covers the virus scan, the network speed-up and the security tab's checks on Robolectric,
 * driving the app through taps on visible text rather than view ids. Each check records its time
 * under a time_* preference. The tests either preset these times to reach the already-done result
 * pages or read them to see when a check records itself. Choreographer frames are paused in
 * launch(), so staged animations advance only as StartApp.run lets time pass.
 */
package com.zm.module.clean

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.zm.clean.StartApp
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.CleanSuccFragment
import com.zm.module.clean.component.KillVirusFragment
import com.zm.module.clean.component.adapter.AccountOrPayAdapter
import com.zm.module.clean.data.SecurityAccountOrPay
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import utils.CleanStatus
import java.time.Duration

/** The virus scan, the network speed-up, the security tab and its checks, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * tab is the label of a bottom tab to tap once the app has started; null stays on the start
     * tab.
     */
    private fun launch(tab: String? = null) {
        ShadowChoreographer.setPaused(true) // animations take their time, as on a device
        Utils.init(app) // utilcode keeps the first app it was given
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch()
        tab?.let { tap(it) }
    }

    /** Taps the shown view with [text] (or its clickable parent) and lets the app run [ms]. */
    private fun tap(text: String, ms: Long = 1000) {
        // Depth-first search from the top activity's decor view for the first shown TextView whose
        // text equals text exactly.
        fun find(v: View): View? = if (v.isShown && (v as? TextView)?.text?.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = checkNotNull(find(BaseActivity.topActivity()!!.window.decorView)) { "nothing shows $text" }
        // Climbs to the nearest clickable ancestor, since labels often sit inside a clickable row.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        // ms is the app time allowed after the tap; callers pass 100 ms to look at a page before
        // its animations end.
        StartApp.run(Duration.ofMillis(ms))
    }

    private fun current() = RouteNavigator.currentFragment()!!

    private fun backTo(path: String) {
        RouteNavigator.backTo(path)
        RouteNavigator.setDelay(0) // the router takes the same path again at once (not after 500 ms of real time)
        StartApp.run(Duration.ofMillis(100))
    }

    private fun texts() = StartApp.texts(current().requireView())

    private fun checked(key: String, hoursAgo: Long = 0) =
        kuePreferences(Kue.getKue()).edit().putLong(key, System.currentTimeMillis() - hoursAgo * 3_600_000).commit()

    private fun wifi() {
        // Reports a connected Wi-Fi network, which the Wi-Fi check needs before it runs.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    @Test
    fun virusScanFromTheCleanTabRunsItsStagesAndEndsOnTheResultPageOnceADay() {
        launch()
        tap("病毒查杀", 100)
        val scan = current() as KillVirusFragment
        // 2.6 s into the scan, the page is at its network stage.
        StartApp.run(Duration.ofMillis(2500))
        assertTrue(StartApp.texts(scan.requireView()).containsAll(listOf("手机杀毒", "网络安全扫描中…", "WiFi安全", "安全", "1")))
        StartApp.run(Duration.ofSeconds(5))
        assertTrue(current() is CleanSuccFragment)
        assertTrue(texts().containsAll(listOf("手机杀毒", "杀毒完成")))
        // A second scan on the same day goes straight to the already-safe result.
        backTo("/module_clean/main")
        tap("病毒查杀")
        assertTrue(texts().containsAll(listOf("手机杀毒", "手机很安全")))
    }

    @Test
    fun netSpeedUpAnimatesAndEndsOnTheResultPageWithTheGain() {
        launch()
        tap("网络加速", 100)
        assertTrue(texts().containsAll(listOf("网络加速", "正在分析网络带宽")))
        StartApp.run(Duration.ofSeconds(5))
        val result = texts()
        // The gain falls within a range: the pattern takes 9.6 to 9.9 or 10.0 to 12.9, e.g.
        // +10.3%.
        assertTrue(result.toString(), result.contains("网络加速") && result.any { Regex("优化后速度\\+(9\\.[6-9]|1[0-2]\\.[0-9])%").matches(it) })
        // The speed-up records time_net_speed, so the network no longer counts as slow and a
        // second tap shows the done state.
        assertFalse(CleanStatus.isNetworkSlow())
        backTo("/module_clean/main")
        tap("网络加速")
        assertTrue(texts().contains("已加速至最佳状态!"))
    }

    @Test
    fun securityTabWarnsUntilTheDaysScanItsKillButtonScansAndWifiIsCheckedOnlyWhenConnected() {
        launch("安全")
        // With no check recorded, the tab shows its low-level warning.
        assertTrue(texts().contains("安全等级偏低"))
        tap("WIFI安全")
        // Without a connected Wi-Fi, the Wi-Fi row shows a toast instead of a check.
        assertEquals("请先连接wifi后使用", ShadowToast.getTextOfLatestToast())
        tap("全盘杀毒", 100)
        assertTrue(current() is KillVirusFragment && texts().contains("全盘杀毒"))
    }

    @Test
    fun securityEntriesOpenTheResultPageOnceCheckedTodayAndTheHeaderShowsTheProtection() {
        // Marks every check as done now, so each entry opens its result page at once.
        listOf("time_kill_virus", "time_safe_account_check", "time_safe_pay_environment", "time_safe_soft_check", "time_battery_doctor", "time_wifi_safety")
            .forEach { checked(it) }
        wifi()
        launch("安全")
        assertTrue(texts().contains("全盘保护已开启"))
        mapOf("账号检测" to "账号检测安全", "支付环境" to "支付环境检测安全", "电池医生" to "已达到最佳状态", "软件检测" to "未发现恶意软件", "WIFI安全" to "WIFI检测安全")
            .forEach { (entry, result) ->
                tap(entry)
                assertTrue(entry, current() is CleanSuccFragment && texts().contains(result))
                backTo("/module_security/main")
            }
    }

    @Test
    fun accountPaymentAndSoftwareChecksStepThroughTheirRowsRecordTheCheckTimeAndEndOnTheResultPage() {
        kuePreferences(Kue.getKue()).edit().putBoolean("isOpen", true).commit()
        launch("安全")
        listOf(
            Triple("账号检测", "time_safe_account_check", "账号检测安全"), Triple("支付环境", "time_safe_pay_environment", "支付环境检测安全"),
            Triple("软件检测", "time_safe_soft_check", "未发现恶意软件"),
        ).forEach { (entry, key, result) ->
            tap(entry, 100)
            // 1.4 s in, the rows are part way: a run of done rows with icons, the next one
            // scanning, the last one waiting.
            StartApp.run(Duration.ofMillis(1300))
            val rows = (current().requireView().findViewById<RecyclerView>(R.id.rv_account_or_pay).adapter as AccountOrPayAdapter).data
            val done = rows.count { it.scanState == SecurityAccountOrPay.DONE && it.isIconShow }
            // done is the count of finished rows, so rows[done] is the first unfinished one, which
            // must be the one scanning.
            assertTrue(entry, done > 0 && rows[done].scanState == SecurityAccountOrPay.SCANNING && rows.last().scanState == SecurityAccountOrPay.WAITING)
            // The check time is not yet written while the check runs.
            assertEquals(entry, 0L, kuePreferences(Kue.getKue()).getLong(key, 0))
            StartApp.run(Duration.ofSeconds(6))
            assertTrue(entry, current() is CleanSuccFragment && texts().containsAll(listOf(entry, result)))
            assertTrue(entry, kuePreferences(Kue.getKue()).getLong(key, 0) > 0)
            backTo("/module_security/main")
        }
    }

    @Test
    fun theSecurityChecksCountForTheDayTheSpeedUpForTenMinutes() {
        val daily = mapOf<String, () -> Boolean>(
            "time_safe_account_check" to CleanStatus::hasAccountSafeCheck,
            "time_safe_pay_environment" to CleanStatus::hasPayRisk, "time_safe_soft_check" to CleanStatus::hasAppRisk,
            "time_battery_doctor" to CleanStatus::isBatteryOptimization, "time_wifi_safety" to CleanStatus::isWifiSafe,
        )
        // Each daily check is due before any record, not due right after one, and due again 24
        // hours later.
        daily.forEach { (key, due) ->
            assertTrue(key, due())
            checked(key)
            assertFalse(key, due())
            checked(key, 24)
            assertTrue(key, due())
        }
        assertTrue(CleanStatus.isNetworkSlow())
        // The speed-up lasts ten minutes: 9 minutes back it still holds, and 10 minutes back the
        // network counts as slow again.
        kuePreferences(Kue.getKue()).edit().putLong("time_net_speed", System.currentTimeMillis() - 9 * 60_000).commit()
        assertFalse(CleanStatus.isNetworkSlow())
        kuePreferences(Kue.getKue()).edit().putLong("time_net_speed", System.currentTimeMillis() - 10 * 60_000).commit()
        assertTrue(CleanStatus.isNetworkSlow())
    }
}
