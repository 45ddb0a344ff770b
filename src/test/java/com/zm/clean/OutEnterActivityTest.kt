/*
 * Drives the home-screen widget under Robolectric. tile creates a WidgetProvider widget through
 * the shadow AppWidgetManager and clicks one tile. It then runs the main looper so the started
 * intent is recorded, builds that intent with Device.start, and lets it run. Both tests go through
 * tile, then check the routed fragment, or the files and preferences the screen left behind.
 */
package com.zm.clean

import android.appwidget.AppWidgetManager
import android.os.Environment
import android.view.View
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.CleanSuccFragment
import com.zm.module.clean.component.WidgetProvider
import configs.kuePreferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The widget's tiles, as the system opens them: the outside entry and the screens it hosts. */
@RunWith(RobolectricTestRunner::class)
class OutEnterActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Taps the widget's tile [id] and lets the outside entry it opens run for [time]. */
    private fun tile(id: Int, time: Duration): OutEnterActivity {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // Each call creates a new widget and inflates its layout, so the click always lands on a
        // fresh view tree.
        manager.getViewFor(manager.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout)).findViewById<View>(id).performClick()
        StartApp.run(Duration.ofMillis(200))
        // The intent the click started is read back from the application's shadow; the cast throws
        // if the tile opened anything but OutEnterActivity.
        return Device.start(shadowOf(app).nextStartedActivity).also { StartApp.run(time) } as OutEnterActivity
    }

    /**
     * Throws if no fragment is routed.
     */
    private fun texts() = StartApp.texts(RouteNavigator.currentFragment()!!.requireView())

    @Test
    fun aTilesScreenEndsOnItsResultPageWhichStaysUntilBack() {
        val entry = tile(R.id.tv_acceleration, Duration.ofSeconds(8)) // its animation, then the result page's countdown
        assertFalse(entry.isFinishing)
        assertTrue(RouteNavigator.currentFragment() is CleanSuccFragment)
        entry.onBackPressed()
        StartApp.run(Duration.ofSeconds(1))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun theJunkTileWithNoScanHeldScansAndCleansTheJunk() {
        // A 2 * 1024 * 1024 byte file under logs, which the clean must delete; the text assertion
        // expects this size reported as 2MB.
        val log = File(Environment.getExternalStorageDirectory(), "logs/w.log").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2 * 1024 * 1024)) }
        tile(R.id.tv_clean, Duration.ofSeconds(5))
        assertFalse(log.exists())
        assertTrue(texts().containsAll(listOf("垃圾清理", "已清理2MB垃圾")))
        // Any positive value under time_main_clean shows the clean stored its time; the default 0
        // means nothing was written.
        assertTrue(kuePreferences(Kue.getKue()).getLong("time_main_clean", 0) > 0)
    }
}
