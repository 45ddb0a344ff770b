/*
 * Tests the real-time protection features on Robolectric: the protection page opened from the
 * clean tab, the chain of permission guides it starts, the overlay ball run by
 * StartFloatBallService, the notification listener's kept list, and the scan broadcast that ends
 * in a junk dialog. Device calls take the phone's part in these tests: reading which system page
 * was opened, allowing it, going home or back and listing windows. The page header counts the
 * protections still off, so each grant lowers it by one.
 */
package com.zm.module.clean

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zm.clean.Device
import com.zm.clean.StartApp
import com.zm.clean.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.PermissionFragment
import com.zm.module.clean.service.DialogScanService
import component.GuidePermissionActivity
import configs.Constants
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import service.NotifiListenerService
import service.StartFloatBallService
import utils.permission.PermissionUtil
import java.io.File
import java.time.Duration

/** Real-time protection: its page and permissions, the floating ball, the notification listener, the scan broadcast. */
@RunWith(RobolectricTestRunner::class)
class ProtectionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun texts(view: View) = StartApp.texts(view)

    /**
     * Fails the test with a null error when no view shows the text.
     */
    private fun tap(view: View, text: String) = StartApp().find(view, text)!!.performClick()

    private fun page() = RouteNavigator.currentFragment() as PermissionFragment

    @Test
    fun theProtectionRowOpensThePageAndTheTabStartsTheBallService() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch()
        // Drains the started services and looks for the ball service, which launching the app
        // starts.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == StartFloatBallService::class.java.name })
        val tab = (RouteNavigator.currentFragment() as MainFragment).findTabFragment("/module_clean/main") as CleanFragment
        tab.requireView().findViewById<RecyclerView>(R.id.recyclerView_item3).getChildAt(0).performClick()
        StartApp.run(Duration.ofSeconds(1))
        // Three protections are off at first, so the header counts 3.
        assertTrue(texts(page().requireView()).containsAll(listOf("3 项实时保护", "悬浮球提醒失效", "悬浮球只在桌面显示", "清理垃圾通知", "一键修复")))
    }

    /** The system page that the page opened, once the user closed the guide shown over it. */
    private fun systemPage(main: Activity): String? {
        // The guide activity opens first; finishing it returns to the main activity, and
        // Device.outside then tells which system settings action was opened behind it.
        val guide = StartApp.follow(main)
        assertTrue(guide is GuidePermissionActivity)
        guide.finish()
        assertEquals(main, StartApp.follow(guide))
        return Device.outside
    }

    @Test
    fun eachRowAsksForItsPermissionWithItsGuideAndThePageUpdatesWhenGranted() {
        val main = StartApp.launch()
        RouteNavigator.navigate("/module_clean/main/permission")
        StartApp.run(Duration.ofSeconds(1))
        // The desktop-only row needs usage access, so its guide and then the usage access settings
        // open.
        tap(page().requireView(), "悬浮球只在桌面显示")
        val guide = StartApp.follow(main)
        assertEquals("悬浮球提醒不会出现在其它应用内", texts(guide.window.decorView)[0])
        tap(guide.window.decorView, "知道了")
        assertEquals(main, StartApp.follow(guide))
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, Device.outside)
        // Granting and coming back both succeed; the page then reads the new state.
        assertTrue(Device.allow() && Device.back())
        StartApp.run(Duration.ofSeconds(1))
        val rows = texts(page().requireView())
        // Positions 1 and 7 of the page's texts are the header count and this row's state.
        assertEquals(listOf("2 项实时保护", "已开启"), listOf(rows[1], rows[7]))
        // the chain goes on with the rows still to fix, in their order
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, systemPage(main))
        assertTrue(Device.allow() && Device.back())
        StartApp.run(Duration.ofSeconds(1))
        assertEquals("1 项实时保护", texts(page().requireView())[1])
        // Granting the overlay also turns on the ball's own switch in the preferences.
        assertTrue(kuePreferences(Kue.getKue()).getBoolean("is_open_suspend_ball", false))
        // left without the last one: the notice asks to keep fixing, which asks again
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, systemPage(main))
        // Going back without granting the listener access raises the notice window instead of a
        // plain return.
        assertTrue(Device.back())
        StartApp.run(Duration.ofSeconds(1))
        val notice = Device.windows().last()
        assertEquals("重要通知", texts(notice)[0])
        tap(notice, "继续修复")
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, systemPage(main))
    }

    @Test
    fun theBallShowsWithTheOverlayPermissionOnTheHomeScreenOrByTheDesktopOnlySwitchAndOpensTheSpeedUp() {
        val prefs = kuePreferences(Kue.getKue())
        fun ball(): TextView? {
            // Idles the main looper for a second so the service can add or remove its overlay,
            // then takes the single overlay text view, or null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return Device.windows().filter { Device.isOverlay(it) }.filterIsInstance<TextView>().singleOrNull()
        }
        // The ball shows this stored figure, so 63 comes back as 63%.
        Constants.setMemoryPercent(63) // the figure the app stores: the speed-up's, the widget's
        val service = Robolectric.buildService(StartFloatBallService::class.java).create()
        Device.home()
        assertNull(ball())
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals("63%", ball()?.text)
        Device.inFront("com.other.app")
        // With another app in front the ball hides while is_only_show_desktop is unset; setting it
        // to false shows the ball there.
        assertNull(ball())
        prefs.edit().putBoolean("is_only_show_desktop", false).commit()
        assertTrue(ball() != null)
        Device.inFront(app.packageName)
        // Even with desktop-only off, the ball hides over this app itself.
        assertNull(ball())
        Device.inFront("com.other.app")
        prefs.edit().putBoolean("is_open_suspend_ball", false).commit()
        // Turning the ball's switch off hides it; turning it on again and tapping it opens the
        // speed-up, marked with from=ball.
        assertNull(ball())
        prefs.edit().putBoolean("is_open_suspend_ball", true).commit()
        ball()!!.performClick()
        assertEquals("ball", shadowOf(app).nextStartedActivity.getStringExtra("from"))
        service.destroy()
        assertNull(ball())
    }

    @Test
    fun theNotificationListenerKeepsTheOtherAppsNotifications() {
        val system = "com.android.systemui"
        // A package with FLAG_SYSTEM, whose notifications the listener is expected to drop.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = system
            applicationInfo = ApplicationInfo().apply { packageName = system; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        // Writes the secure setting that lists the enabled listeners; an empty string leaves this
        // listener without access.
        fun access(listeners: String) = Settings.Secure.putString(app.contentResolver, Device.LISTENERS, listeners)
        val listener = Robolectric.buildService(NotifiListenerService::class.java).create().get()
        // Notifications already active when the listener connects: the other app's one is kept,
        // the app's own one is not.
        shadowOf(listener).addActiveNotification(Device.notification("com.other.app", "a"))
        shadowOf(listener).addActiveNotification(Device.notification(app.packageName, "own"))
        listener.onListenerConnected()
        access("")
        // Posted while access is missing, so it must not be kept.
        listener.onNotificationPosted(Device.notification("com.other.app", "not granted"))
        access(ComponentName(app, NotifiListenerService::class.java).flattenToString())
        listOf("com.other.app" to "b", system to "system", app.packageName to "own").forEach { (pkg, title) -> listener.onNotificationPosted(Device.notification(pkg, title)) }
        // Reads each kept notification's title extra, the key behind Notification.EXTRA_TITLE.
        fun kept() = NotifiListenerService.notifications.map { it.notification.extras.getString("android.title") }
        assertEquals(listOf("a", "b"), kept())
        // Posting under an existing key replaces the entry rather than adding a second one, so the
        // removal leaves only b.
        listener.onNotificationPosted(Device.notification("com.other.app", "a")) // an update, under the same key
        listener.onNotificationRemoved(Device.notification("com.other.app", "a"))
        assertEquals(listOf("b"), kept())
    }

    @Test
    fun theScanBroadcastStartsTheScanServiceWhichOffersToCleanTheJunkFound() {
        // One 1 MiB log file is the junk the scan must find.
        File(Environment.getExternalStorageDirectory(), "logs/app.log").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024 * 1024))
        ShadowSettings.setCanDrawOverlays(true)
        Device.send("android.clean.action.scan")
        shadowOf(Looper.getMainLooper()).idle()
        // Peeking leaves the service intent in the queue, so the next step can still start it.
        assertEquals(DialogScanService::class.java.name, shadowOf(app).peekNextStartedService().component!!.className)
        Device.startServices()
        StartApp.run(Duration.ofSeconds(2)) { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现1MB垃圾", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's message gives the found size, and its positive button opens an activity
        // tagged from=dialog_garbage_check.
        assertEquals("dialog_garbage_check", shadowOf(app).nextStartedActivity.getStringExtra("from"))
    }

    @Test
    fun permissionUtilTellsEachKindAndOpensItsSystemPage() {
        // An activity set up to serve as the context for the requests.
        val activity = Robolectric.buildActivity(GuidePermissionActivity::class.java, Intent().putExtra("type", 2)).setup().get()
        // Indexed by permission type: 0 overlay, 1 usage access, 2 notification listener.
        val pages = listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        pages.forEachIndexed { type, page ->
            PermissionUtil.requestPermission(activity, type)
            assertEquals(page, shadowOf(activity).nextStartedActivity.action)
            Device.leave(page)
            // Leaving the page without allowing grants nothing, and the protection counts as
            // opened only once all three types are granted, as the check after the loop confirms.
            assertFalse(PermissionUtil.isGranted(activity, type) || PermissionUtil.isProtectOpened(activity))
            Device.allow()
            assertTrue(PermissionUtil.isGranted(activity, type))
        }
        assertTrue(PermissionUtil.isProtectOpened(activity))
    }
}
