/*
 * Stand-in for the update SDK's listener (android.zhanmeng.sdk.updatesdk, served by no registry),
 * with the members the app implements.
 */
package android.zhanmeng.sdk.updatesdk.liseners

interface UpdateLisener {
    /** How a downloaded package's MD5 compared with the one the check gave. */
    enum class MD5CheckResult { MATCH, MISMATCH }

    fun onDialogShow()
    fun onCancelClick()
    fun onUpgradeClick()
    fun onDownloadStart()
    fun onDownloadProgress(progress: Int)
    fun onDownloadFinish()
    fun onInstallStart()
    fun onError(e: Throwable)
    fun onCheckResult(result: Boolean, newVersion: String, updateType: Int)
    fun onMd5CheckResult(result: MD5CheckResult)
    fun onDownloadResult(result: Boolean, url: String)
}
