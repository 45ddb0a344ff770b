/*
 * Checks the time rules of CleanStatus by writing timestamps straight into the app's preferences
 * and reading the flags back. Each clean flag is raised before any clean, drops for ten minutes
 * after one and rises again. The virus flags work on days, and the day's cleaned size adds up and
 * starts again once the stored date is not today.
 */
package com.zm.module.clean

import com.zm.common.Kue
import configs.kuePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.CleanStatus

@RunWith(RobolectricTestRunner::class)
class CleanStatusTest {
    /**
     * Stores now minus minutesAgo minutes, e.g. 9 gives now − 540 000 ms; commit() writes at once,
     * so the next read sees the value.
     */
    private fun cleaned(key: String, minutesAgo: Long) =
        kuePreferences(Kue.getKue()).edit().putLong(key, System.currentTimeMillis() - minutesAgo * 60_000).commit()

    @Test
    fun aCleanKeepsItsFunctionCleanForTenMinutes() {
        val rules = mapOf<String, () -> Boolean>(
            "time_main_clean" to CleanStatus::needGarbageClean, "time_wechat_clean" to CleanStatus::needWechatClean,
            "time_video_clean" to CleanStatus::needVideoClean, "time_picture_clean" to CleanStatus::needPictureClean,
            "time_uninstall_clean" to CleanStatus::needUninstallClean, "time_qq_clean" to CleanStatus::needQQClean,
        )
        rules.forEach { (key, need) ->
            assertTrue(key, need())
            cleaned(key, 9)
            assertFalse(key, need())
            cleaned(key, 10)
            assertTrue(key, need())
        }
    }

    @Test
    fun aVirusScanCountsForTheDayAndTheRiskGrowsHighAfterThreeDays() {
        assertTrue(CleanStatus.needVirusKill() && CleanStatus.isVirusHighRisk())
        cleaned("time_kill_virus", 0)
        assertFalse(CleanStatus.needVirusKill() || CleanStatus.isVirusHighRisk())
        // Two days back a new scan is due but the risk is not yet high; at three days back the
        // risk is high too.
        cleaned("time_kill_virus", 2 * 24 * 60)
        assertTrue(CleanStatus.needVirusKill())
        assertFalse(CleanStatus.isVirusHighRisk())
        cleaned("time_kill_virus", 3 * 24 * 60)
        assertTrue(CleanStatus.isVirusHighRisk())
    }

    @Test
    fun todaysCleanedSizeAddsUpAndStartsAgainOnANewDay() {
        CleanStatus.addCleanSize(1000)
        CleanStatus.addCleanSize(500)
        assertEquals(1500L, CleanStatus.todayCleanSize())
        // A past date under the size's date key makes the stored total count as another day's, so
        // today's size reads 0.
        kuePreferences(Kue.getKue()).edit().putString("clean_size_date", "2000-01-01").commit()
        assertEquals(0L, CleanStatus.todayCleanSize())
    }
}
