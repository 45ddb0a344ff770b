/*
 * Checks the Mine tab, the widget page and the home-screen widget against a local BackendServer,
 * whose canned data the app reads when it starts. mineTab() marks the agreement as shown, launches
 * the app with that backend and taps the tab, so a test can change backend.data before calling it.
 * tap() searches the top activity's window, or a given root, for a shown TextView with exactly the
 * text. It then climbs to a clickable ancestor, clicks it and runs the app for a second. The
 * widget tests create a widget through the shadow AppWidgetManager and read its view, then change
 * preferences and the memory percent to see it redrawn.
 */
package com.zm.module.mine

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zm.clean.OutEnterActivity
import com.zm.clean.StartApp
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.module.clean.component.FragmentAccountOrPay
import com.zm.module.clean.component.WidgetProvider
import com.zm.module.mine.component.WidgetActivity
import com.zm.module.task.component.TaskWebFragment
import configs.ConfigUrls
import configs.Constants
import configs.kuePreferences
import data.UserInfoEntity
import livedata.WxBindStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import wendu.WVJBWebView
import java.time.Duration

/** The Mine tab, the widget page and the home-screen widget, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so every test gets its own backend and the data
     * one test edits cannot reach another.
     */
    private val backend = BackendServer()

    private fun mineTab() {
        kuePreferences(Kue.getKue()).edit().putBoolean("isShowedUserAgreement", true).commit()
        StartApp.launch(backend = backend)
        tap("我的")
    }

    /** Taps the shown view with [text] (or its clickable parent) in [root] and lets the app run. */
    private fun tap(text: String, root: View = BaseActivity.topActivity()!!.window.decorView) {
        // Returns the first match in pre-order. Children of a hidden group are searched, but
        // isShown is false for them too, so they never match.
        fun find(v: View): View? = if (v.isShown && (v as? TextView)?.text?.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = checkNotNull(find(root)) { "nothing shows $text" }
        // Climbs parents until one is clickable; if none is, the cast fails once the parent is no
        // longer a View.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        StartApp.run(Duration.ofSeconds(1))
    }

    private fun tab() = BaseActivity.topActivity()!!.window.decorView

    /**
     * The resource id the avatar drawable was created from, as recorded by the shadow drawable.
     */
    private fun avatar() = shadowOf(tab().findViewById<ImageView>(R.id.image_head_image).drawable).createdFromResId

    @Test
    fun mineTabShowsTheUserCoinsAndCashFromTheBackendAndTheMenu() {
        mineTab()
        // The coin and cash figures must match the backend's data for /user/coin and /user/info.
        assertTrue(StartApp.texts(tab()).containsAll(listOf("清理达人", "登录", "1280", "0.12", "清理小插件", "设置", "声音", "关于")))
        assertEquals(R.drawable.img_head_man, avatar())
        assertTrue(backend.received.any { it.path == "/user/info" } && backend.received.any { it.path == "/user/coin" })
    }

    @Test
    fun aGuestWithNoNameShowsTheGuestNameAndAMemberNoLoginAndWeChatsAvatarIsFetched() {
        // Edits the canned /user/info reply before launch: no user name, gender 2 and member 1.
        // These are expected to give the guest name, the woman avatar and no login button.
        backend.data.getAsJsonObject("/user/info").apply {
            addProperty("user_name", "")
            addProperty("gender", 2)
            addProperty("member", 1)
        }
        mineTab()
        val texts = StartApp.texts(tab())
        assertTrue(texts.contains("游客1523698524") && !texts.contains("登录"))
        assertEquals(R.drawable.img_head_woman, avatar())
        assertTrue(Constants.isGuest())

        // Posting a user whose head_img points at the backend must make the app request that
        // image, which the wait then sees in backend.received.
        WxBindStateLiveData.value = UserInfoEntity(head_img = backend.url + "/avatar/1.png")
        StartApp.run(Duration.ofSeconds(2)) { backend.received.any { it.path == "/avatar/1.png" } }
        assertTrue(backend.received.any { it.path == "/avatar/1.png" })
    }

    @Test
    fun coinRowOpensTheTaskPageWithTheCoinPage() {
        mineTab()
        // Tapping the coin figure must land on TaskWebFragment, with coinUrl() as the web view's
        // last loaded url.
        tap("1280")
        val page = RouteNavigator.currentFragment() as TaskWebFragment
        assertEquals(ConfigUrls.coinUrl(), shadowOf(page.requireView().findViewById<WVJBWebView>(R.id.task_web)).lastLoadedUrl)
    }

    @Test
    fun widgetRowOpensTheWidgetPageWithItsSixTilesAndAddAsksTheLauncherToPin() {
        mineTab()
        tap("清理小插件")
        val page = StartApp.follow(BaseActivity.topActivity()!!) as WidgetActivity
        val root = page.window.decorView
        assertTrue(StartApp.texts(root).containsAll(listOf("大量垃圾", "66%", "手机加速", "病毒查杀", "网络加速", "支付环境", "软件管理")))
        val manager = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, WidgetProvider::class.java)

        // With pinning unsupported, the tap only toasts and no widget id exists for the provider;
        // once pinning is supported, one does.
        shadowOf(manager).setRequestPinAppWidgetSupported(false)
        tap("添加到桌面", root)
        assertEquals("您的手机暂不支持，请手动设置", ShadowToast.getTextOfLatestToast())
        assertEquals(0, manager.getAppWidgetIds(provider).size)

        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        tap("添加到桌面", root)
        assertEquals(1, manager.getAppWidgetIds(provider).size)
    }

    @Test
    fun widgetDrawsItsSixTilesByTheirStateAndRedrawsWhenTheStateChanges() {
        mineTab()
        // Set before the widget is created, so its percent tile shows 40%.
        Constants.setMemoryPercent(40)
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widget = manager.getViewFor(manager.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        // No last-use time is stored yet, so the tiles show their warning texts, with the accent
        // colour and the unsafe icon.
        assertEquals(listOf("大量垃圾", "40%", "手机加速", "有风险", "网络太慢", "支付风险", "软件卸载"), StartApp.texts(widget))
        assertEquals(0xFF7C5CF3.toInt(), widget.findViewById<TextView>(R.id.tv_num).currentTextColor)
        assertEquals(R.drawable.icon_clean_status_clean_, shadowOf(widget.findViewById<ImageView>(R.id.iv_clean).drawable).createdFromResId)

        val now = System.currentTimeMillis()
        // Stores "now" under every tile's last-use key, so each tile counts as recently used.
        listOf("time_main_clean", "time_phone_add_speed", "time_kill_virus", "time_safe_soft_check", "time_net_speed", "time_safe_pay_environment", "time_soft_manager")
            .forEach { kuePreferences(Kue.getKue()).edit().putLong(it, now).commit() }
        Constants.setMemoryPercent(60)
        utils.WidgetUpdater.update(app)
        // update() alone is not checked; the 200 ms run lets the redraw reach the view before the
        // new texts, colour and icon are read.
        StartApp.run(Duration.ofMillis(200))
        assertEquals(listOf("垃圾清理", "60%", "内存太满", "病毒查杀", "网络加速", "支付环境", "软件管理"), StartApp.texts(widget))
        assertEquals(0xFFFFFFFF.toInt(), widget.findViewById<TextView>(R.id.tv_num).currentTextColor)
        assertEquals(R.drawable.icon_clean_status_clean_safe_, shadowOf(widget.findViewById<ImageView>(R.id.iv_clean).drawable).createdFromResId)
    }

    @Test
    fun aTapOnEachTileOpensItsScreenThroughTheOutsideEntry() {
        mineTab()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widget = manager.getViewFor(manager.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout))
        // Each tile click must start OutEnterActivity with from set to widget, and carry the route
        // in push plus type and index. The -1 defaults mark an extra that is absent, as index is
        // for the first four tiles.
        val opened = listOf(R.id.tv_clean, R.id.tv_acceleration, R.id.tv_killvirus, R.id.tv_network, R.id.tv_pay, R.id.tv_soft).map { id ->
            widget.findViewById<View>(id).performClick()
            StartApp.run(Duration.ofMillis(200))
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(OutEnterActivity::class.java.name, intent.component!!.className)
            assertEquals("widget", intent.getStringExtra("from"))
            Triple(intent.getStringExtra("push"), intent.getIntExtra("type", -1), intent.getIntExtra("index", -1))
        }
        assertEquals(
            listOf(
                Triple("/module_clean/phone_add_speed", 0, -1), Triple("/module_clean/phone_add_speed", 6, -1), Triple("/module_clean/kill_virus", 7, -1),
                Triple("/module_clean/net_speed", 8, -1), Triple("/module_security/main/account", 26, 1), Triple("/module_clean/main/soft_manager", 5, 0)
            ), opened
        )
        // Clicking the pay tile again and following the started activity shows that the route is
        // really opened: OutEnterActivity on top with FragmentAccountOrPay current.
        widget.findViewById<View>(R.id.tv_pay).performClick()
        StartApp.run(Duration.ofMillis(200))
        StartApp.follow(BaseActivity.topActivity()!!, Duration.ofMillis(300))
        assertTrue(BaseActivity.topActivity() is OutEnterActivity && RouteNavigator.currentFragment() is FragmentAccountOrPay)
    }
}
