/*
 * Tests CleanRepository and CleanViewModel against a BackendServer. The server's url is stored as
 * server_url before each test, and the server is stopped after it. Requests run in the background,
 * so await idles the main looper and polls every 10 ms, up to 500 times. It gives null if the
 * condition never holds. awaitValue observes a LiveData forever and returns the first value
 * delivered.
 */
package com.zm.module.clean

import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.zm.common.Kue
import com.zm.module.clean.data.TaskEntity
import com.zm.module.clean.repository.CleanRepository
import com.zm.module.clean.viewmodel.CleanViewModel
import configs.kuePreferences
import data.AdStrategyEntity
import data.Strategy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class CleanRepositoryTest {
    private lateinit var server: BackendServer
    /**
     * A getter, so every read fetches the preferences again.
     */
    private val prefs get() = kuePreferences(Kue.getKue())

    @Before
    fun startServer() {
        server = BackendServer()
        prefs.edit().putString("server_url", server.url).commit()
    }

    @After
    fun stopServer() = server.stop()

    /** Waits for the background request, running what it hands to the main looper, until [done]. */
    private fun <T> await(done: () -> T?): T? {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // Idling first lets main-thread callbacks posted by the background work run before
            // done is checked.
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    private fun <T> LiveData<T>.awaitValue(): T? {
        var value: T? = null
        // set tracks delivery apart from value, so a delivered null still ends the wait.
        var set = false
        observeForever { value = it; set = true }
        await { if (set) Unit else null }
        return value
    }

    @Test
    fun newcomerTasksReachTheViewModel() {
        val model = CleanViewModel()
        model.loadNewcomerTasks()
        // The list is compared in order, entity by entity.
        assertEquals(listOf(TaskEntity(5, 0), TaskEntity(6, 1)), model.taskData.awaitValue())
    }

    @Test
    fun widgetCheckReachesTheViewModel() {
        val model = CleanViewModel()
        model.checkWidget()
        assertEquals("1", model.widgetCheckData.awaitValue()?.is_check)
    }

    @Test
    fun activityListParsesAndABadBodyGivesNull() {
        assertEquals(2, CleanRepository.getActivityList()?.size)
        // A string where a list is expected makes the parse fail, and getActivityList must then
        // return null.
        server.data.add("/homePage/getActivityList", JsonPrimitive("no list"))
        assertNull(CleanRepository.getActivityList())
    }

    @Test
    fun newsMenuParsesItsList() {
        // getNewsNavi returns LiveData, so the value is awaited rather than read at once.
        assertEquals(3, CleanRepository.getNewsNavi("q").awaitValue()?.size)
    }

    @Test
    fun adStrategyStoresTheServersStrategyUnderTheScene() {
        CleanViewModel().fetchAdStrategy("垃圾清理", 2)
        // The strategy is stored as AdStrategyEntity JSON, with the scene name as its key.
        val stored = await { prefs.getString("垃圾清理", null) }
        val entity = Gson().fromJson(stored, AdStrategyEntity::class.java)
        assertEquals(Strategy("ql_sjss_video", 6, 80, 50), entity.strategy?.first())
        assertEquals("1.0.2", entity.version)
        // The request body names the scene field sence, and cnt carries the count argument.
        val sent = server.received.first { it.path == "/ad_action/strategy" }.data
        assertEquals("垃圾清理", sent.get("sence").asString)
        assertEquals(2, sent.get("cnt").asInt)
    }

    @Test
    fun adStrategyFallsBackToTheLocalOneWhenRefused() {
        // For scenes the server refuses, the local strategy is chosen by count: 1 gives one
        // position, 2 two, 3 three and 4 an empty list.
        val expected = mapOf(
            1 to listOf("ql_sjss_video"),
            2 to listOf("ql_sjss_chaping", "ql_sjss_dialog"),
            3 to listOf("ql_sjss_qp_video", "ql_sjss_dialog", "ql_sjss_chaping"),
            4 to emptyList()
        )
        expected.forEach { (times, positions) ->
            CleanRepository.getAdSceneStrategy("未知场景$times", times)
            // Each scene has its own key, so a wait cannot see an earlier iteration's stored
            // value.
            val stored = await { prefs.getString("未知场景$times", null) }
            assertEquals(positions, Gson().fromJson(stored, AdStrategyEntity::class.java).strategy?.map { it.position })
        }
    }
}
