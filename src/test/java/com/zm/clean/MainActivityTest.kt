/*
 * Robolectric tests of how MainActivity starts and routes: a launcher start through the splash to
 * the clean tab, routes given by "jumpUri" and "push" extras, the precedence among "push",
 * "jumpUri" and the stored push URI, and a HUAWEI deep link whose extra JSON carries the route.
 * Each test builds the activity from an Intent, then reads shared state: the app's preferences,
 * the Intent's extras, Constants' launch type and push URI, and RouteNavigator's current fragment.
 * Constants keeps its values across create() calls within a test, so later steps depend on earlier
 * ones.
 */
package com.zm.clean

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import com.zm.clean.component.MainFragment
import com.zm.clean.receiver.HomeReceiver
import com.zm.common.router.RouteNavigator
import com.zm.common.Kue
import com.zm.module.clean.component.NetSpeedFragment
import com.zm.module.clean.component.SoftManagerFragment
import configs.Constants
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use asks Kue.getKue() for the preferences again.
     */
    private val prefs get() = kuePreferences(Kue.getKue())

    /**
     * setup() takes the activity through its lifecycle up to resumed before it is returned.
     */
    private fun create(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun launcherStartsMainActivityThroughSplashToCleanTab() {
        // Nonzero counts, so the checks below show that the launch reset both to 0.
        prefs.edit().putInt("num_net_speed", 2).putInt("num_kill_virus", 3).commit()
        val main = StartApp.launch()
        assertTrue(main is MainActivity)
        assertEquals(0, prefs.getInt("num_net_speed", -1))
        assertEquals(0, prefs.getInt("num_kill_virus", -1))
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any { it.broadcastReceiver is HomeReceiver })
        val tabs = (RouteNavigator.currentFragment() as MainFragment).requireView().findViewById<LinearLayout>(R.id.tab_bar)
        assertEquals(listOf("清理", "瘦身", "安全", "我的"), StartApp.texts(tabs))
        assertTrue(tabs.getChildAt(0).isSelected)
        // Only the latest toast is read; it must not be the failure message for device info.
        assertNotEquals("初始化设备信息失败，请稍后再试！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPushRouteOpensOnceTheTabsShowAndALaterPushAtOnce() {
        prefs.edit().putBoolean("isShowedUserAgreement", true).commit()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("jumpUri", "/module_clean/main/soft_manager")).setup()
        // The "jumpUri" route is checked only after this 10-second run, while the later push below
        // is checked after 1 second.
        StartApp.run(Duration.ofSeconds(10))
        assertTrue(RouteNavigator.currentFragment() is SoftManagerFragment)
        RouteNavigator.back()
        StartApp.run(Duration.ofSeconds(1))
        assertTrue(RouteNavigator.currentFragment() is MainFragment)
        // The new Intent goes to the activity that is already running, not to a new one.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("push", "/module_clean/net_speed"))
        StartApp.run(Duration.ofSeconds(1))
        assertTrue(RouteNavigator.currentFragment() is NetSpeedFragment)
    }

    @Test
    fun pushIntentTakesPushThenJumpUriThenStoredUri() {
        val main = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        Constants.setLaunchType("push")
        Constants.setPushUri("/stored")
        val both = Intent(main).putExtra("push", "/push").putExtra("jumpUri", "/jump")
        // With both extras set, "push" keeps its own value and the launch type falls back to
        // "none".
        create(both)
        assertEquals("/push", both.getStringExtra("push"))
        assertEquals("none", Constants.getLaunchType())

        // With only "jumpUri", its value moves into "push", the "jumpUri" extra is removed and the
        // value becomes the stored push URI.
        val jump = Intent(main).putExtra("jumpUri", "/jump")
        create(jump)
        assertEquals("/jump", jump.getStringExtra("push"))
        assertNull(jump.getStringExtra("jumpUri"))
        assertEquals("/jump", Constants.getPushUri())
        assertEquals("none", Constants.getLaunchType())

        // Launch type "push" with no extras fills "push" from the stored URI, which is "/jump"
        // from the previous step.
        Constants.setLaunchType("push")
        val plain = Intent(main)
        create(plain)
        assertEquals("/jump", plain.getStringExtra("push"))
        assertEquals("none", Constants.getLaunchType())
        // The launch type is "none" again now, so a plain Intent gets no "push".
        val again = Intent(main)
        create(again)
        assertNull(again.getStringExtra("push"))
    }

    @Test
    fun huaweiIntentCopiesJumpUriOfItsExtraJson() {
        ShadowBuild.setManufacturer("HUAWEI")
        val extra = URLEncoder.encode("{\"jumpUri\":\"/module_clean/main\"}", "utf-8")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("clean://push?extra=$extra"))
        create(intent)
        assertEquals("/module_clean/main", intent.getStringExtra("push"))

        // The extra is not valid JSON: create() still completes and "push" stays unset.
        val bad = Intent(Intent.ACTION_VIEW, Uri.parse("clean://push?extra=" + URLEncoder.encode("{jumpUri", "utf-8")))
        create(bad)
        assertNull(bad.getStringExtra("push"))
    }
}
