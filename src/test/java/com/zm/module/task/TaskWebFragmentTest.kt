/*
 * Opens TaskWebFragment by route with a url and calls its native bridge handlers the way the
 * page's script would. call() takes the object registered as WVJBNative, invokes the handler with
 * callback id cb1, idles the main looper and returns the last script the web view evaluated.
 * answer() builds the whole respond script expected for cb1, so each assertion compares the exact
 * reply. A null from call() means no script has been evaluated at all, as when a permission is
 * missing.
 */
package com.zm.module.task

import android.Manifest
import android.content.Intent
import android.os.Looper
import com.zm.clean.R
import com.zm.clean.StartApp
import com.zm.common.BaseActivity
import com.zm.common.router.RouteNavigator
import com.zm.module.task.component.TaskWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import wendu.WVJBWebView

/** The task page opened by route; each call goes in as the page's script makes it and is answered as the page gets it. */
@RunWith(RobolectricTestRunner::class)
class TaskWebFragmentTest {
    /**
     * Set only by open(), so every test must call open() first.
     */
    private lateinit var web: ShadowWebView

    private fun open() {
        StartApp.launch()
        RouteNavigator.navigate("/module_task/page", mapOf("url" to "http://localhost/task"))
        // Idling runs the navigation and the fragment commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val page = RouteNavigator.currentFragment() as TaskWebFragment
        web = shadowOf(page.requireView().findViewById<WVJBWebView>(R.id.task_web))
        assertEquals("http://localhost/task", web.lastLoadedUrl)
    }

    /** What the page gets back from calling [handler] with [data]. */
    private fun call(handler: String, data: String?): String? {
        (web.getJavascriptInterface("WVJBNative") as WVJBWebView.Native).call(handler, data, "cb1")
        // Runs anything the handler posted to the main thread, so its reply has been evaluated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        return web.lastEvaluatedJavascript
    }

    private fun answer(value: String) = "WVJBridge._respond(\"cb1\", \"$value\")"

    @Test
    fun signInVideoAnswersOne() {
        open()
        assertEquals(answer("1"), call("playSignInVideo", null))
        assertEquals("正在加载视频", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gameVideoAnswersOne() {
        open()
        assertEquals(answer("1"), call("playGameVideo", "{\"type\":1}"))
        assertEquals("正在加载视频", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoOfThePageNeedsItsSlotAndCallback() {
        open()
        // A request without callBack is answered 0; the same slot with callBack is answered 1.
        assertEquals(answer("0"), call("playVideo", "{\"video_pos\":\"ql_task_video\"}"))
        assertEquals(answer("1"), call("playVideo", "{\"callBack\":\"videoDone\",\"video_pos\":\"ql_task_video\"}"))
    }

    @Test
    fun dialAsksForCallPhoneThenOpensTheDialerWithTheNumber() {
        open()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val activity = shadowOf(BaseActivity.topActivity())
        // Without CALL_PHONE nothing is answered or started; the activity only requests the
        // permission.
        assertNull(call("callPhone", "{\"phone\":\"10086\"}"))
        assertTrue(Manifest.permission.CALL_PHONE in activity.lastRequestedPermission.requestedPermissions)
        assertNull(app.nextStartedActivity)

        app.grantPermissions(Manifest.permission.CALL_PHONE)
        // Once granted, the same call answers 1 and starts ACTION_DIAL with the number as a tel:
        // uri.
        assertEquals(answer("1"), call("callPhone", "{\"phone\":\"10086\"}"))
        val dial = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
    }
}
