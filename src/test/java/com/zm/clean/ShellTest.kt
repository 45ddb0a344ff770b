/*
 * Checks the app's navigation shell under Robolectric. It covers the bottom-tab service that
 * switches and looks up tab fragments, the outside entry activity that opens routed module
 * screens, and the splash and splash-ad flow at cold and hot start. Each test starts the app
 * through StartApp or a built activity and advances the main looper with StartApp.run. It then
 * reads RouteNavigator.currentFragment to see which screen is in front.
 */
package com.zm.clean

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.LinearLayout
import com.zm.clean.component.MainFragment
import com.zm.clean.component.SplashAdFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.CleanFragment
import com.zm.module.clean.FragmentSecurityCenter
import configs.Constants
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.OnBottomNavigationSelected
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * The cast throws unless MainFragment is the current fragment.
     */
    private fun tabBar() = (RouteNavigator.currentFragment() as MainFragment).requireView().findViewById<LinearLayout>(R.id.tab_bar)

    /** Builds MainActivity and runs it for [time]. */
    private fun start(time: Duration) {
        // setup takes the activity through create, start and resume before any time runs.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        StartApp.run(time)
    }

    @Test
    fun mainServiceSwitchesAndFindsTabs() {
        StartApp.launch()
        // The tab service is looked up by its route and cast to the interface that switches and
        // finds tabs.
        val service = RouteNavigator.service("/main/service") as OnBottomNavigationSelected
        val security = service.switchTab("/module_security/main")
        assertTrue(security is FragmentSecurityCenter && security.isVisible)
        // After switching to the security route, the tab bar's third child is the selected one.
        assertTrue(tabBar().getChildAt(2).isSelected)
        val clean = service.getTab("/module_clean/main")
        assertTrue(clean is CleanFragment && clean.isHidden)
        // A route that is not a tab gives null from both calls, and the selected tab stays as it
        // was.
        assertNull(service.switchTab("/module_clean/kill_virus"))
        assertNull(service.getTab("/module_clean/kill_virus"))
        assertTrue(tabBar().getChildAt(2).isSelected)
    }

    @Test
    fun outsideEntryOpensModuleRoutesAndFinishesOnOthers() {
        val entry = Intent(RuntimeEnvironment.getApplication(), OutEnterActivity::class.java)
        val module = Robolectric.buildActivity(OutEnterActivity::class.java,
            Intent(entry).putExtra("push", "/module_clean/kill_virus").putExtra("type", 7).putExtra("index", 1).putExtra("from", "widget")).setup()
        assertFalse(module.get().isFinishing)
        assertEquals("widget", Constants.getAppPosition())
        val screen = RouteNavigator.currentFragment()!!
        assertEquals("/module_clean/kill_virus", screen.tag)
        assertEquals(7, screen.requireArguments().getInt("type"))
        assertEquals(1, screen.requireArguments().getInt("index"))
        module.destroy()
        // Destroying the entry resets the app position to the empty string.
        assertEquals("", Constants.getAppPosition())

        // A push route that is not a module route makes the entry finish at once.
        val other = Robolectric.buildActivity(OutEnterActivity::class.java, Intent(entry).putExtra("push", "/app/index")).setup()
        assertTrue(other.get().isFinishing)
    }

    @Test
    fun hotStartShowsSplashAndSplashAdThenGoesBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        StartApp.run(Duration.ofSeconds(10))
        val tabs = RouteNavigator.currentFragment() as MainFragment
        // Pausing and stopping, then restarting, sends the activity to the background and back,
        // which the app treats as a hot start.
        controller.pause().stop()
        controller.restart().start().resume()
        // hotStartBack marks a splash ad that must return to the previous screen rather than open
        // the index route.
        assertTrue((RouteNavigator.currentFragment() as SplashAdFragment).hotStartBack)
        StartApp.run(Duration.ofSeconds(8))
        // assertSame requires the very same MainFragment instance to be back in front, not a newly
        // created one.
        assertSame(tabs, RouteNavigator.currentFragment())
    }

    @Test
    fun splashAdMovesOnAfterItsTimer() {
        start(Duration.ofSeconds(5))
        assertTrue(RouteNavigator.currentFragment() is SplashAdFragment)
        // At five seconds the splash ad is still up; two more seconds let its timer run out and
        // the index route take over.
        StartApp.run(Duration.ofSeconds(2))
        assertEquals("/app/index", RouteNavigator.currentFragment()?.tag)
    }

    @Test
    fun splashAdMovesOnAtOnceWithoutNetworkOrAds() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        start(Duration.ofSeconds(1))
        assertEquals("/app/index", RouteNavigator.currentFragment()?.tag)
    }

    @Test
    fun splashAdMovesOnAtOnceWhenAdFree() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        kuePreferences(Kue.getKue()).edit().putBoolean("no_ad", true).commit()
        start(Duration.ofSeconds(1))
        assertEquals("/app/index", RouteNavigator.currentFragment()?.tag)
    }
}
