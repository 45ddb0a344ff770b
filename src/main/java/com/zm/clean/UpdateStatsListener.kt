/*
 * Turns update SDK callbacks into analytics events. Each tracked callback sends a "user_action"
 * event whose list holds "upgrade", an event name, then two literal "null" strings. Progress,
 * errors, check, MD5 and download results send nothing.
 */
package com.zm.clean

import android.zhanmeng.sdk.updatesdk.liseners.UpdateLisener

class UpdateStatsListener : UpdateLisener {
    override fun onDialogShow() {
        // Fires when the upgrade dialog appears during the update check started by MainActivity.
        helpers.EventTracker.track("user_action", listOf("upgrade", "upgradepop_show", "null", "null"))
    }

    override fun onCancelClick() {
        helpers.EventTracker.track("user_action", listOf("upgrade", "upgradepop_quxiao_click", "null", "null"))
    }

    override fun onUpgradeClick() {
        helpers.EventTracker.track("user_action", listOf("upgrade", "upgradepop_nowupgrade_click", "null", "null"))
    }

    override fun onDownloadStart() {
        helpers.EventTracker.track("user_action", listOf("upgrade", "apk_download_start", "null", "null"))
    }

    /**
     * Left empty, so download progress is never tracked; only the start and finish events are.
     */
    override fun onDownloadProgress(progress: Int) {

    }

    override fun onDownloadFinish() {
        helpers.EventTracker.track("user_action", listOf("upgrade", "apk_download_finish", "null", "null"))
    }

    override fun onInstallStart() {
        helpers.EventTracker.track("user_action", listOf("upgrade", "apk_install_start", "null", "null"))
    }

    override fun onError(e: Throwable) {

    }

    override fun onCheckResult(result: Boolean, newVersion: String, updateType: Int) {

    }

    override fun onMd5CheckResult(
        result: UpdateLisener.MD5CheckResult) {}

    override fun onDownloadResult(result: Boolean, url: String) {
    }

}
