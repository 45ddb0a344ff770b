/*
 * Decides what a clicked URL does: it either starts an APK flow, opens an in-app task page, or
 * hands the URL to the system through ACTION_VIEW. When the URL is hierarchical and carries
 * type=1, query parameters are read and passed to DownloadAPKReceiver.runForAppExistStatus. One of
 * its callbacks saves per-package ACTIVITY_APK_* preferences and calls startActivityAPK. The other
 * starts a DownloadApkUtils download whose listener reports each stage to EventTracker or
 * AdConfigManager, depending on fromType. The downloading flag is shared between handleUrlClick
 * and those listener callbacks, and it blocks a second type=1 download while one is in progress.
 */
package utils.download

import ad.repository.AdConfigManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.zm.common.Kue
import com.zm.common.router.RouteNavigator
import com.zm.common.util.AppLogger
import configs.configPreferences
import helpers.EventTracker
import java.net.URLDecoder
import utils.RingUtils

class DownloadEntrance {
    /**
     * Set to true only in onDownloadStart, and cleared on finish, install start, final failure or
     * resetDownloading, but not on a retry failure. Because it is set only once the download
     * actually starts, two quick clicks can both pass the check before it becomes true. It is per
     * instance, so separate DownloadEntrance objects do not block each other.
     */
    private var downloading = false

    /**
     * fromType picks both the reporting channel and the fallback route. Downloads report through
     * EventTracker for 1 and 5, through AdConfigManager for 2 and 4 (with an extra reportEvent)
     * and for 3 and 6, and other values report nothing. downloadFrom, sspName and strategyId are
     * stored or reported only for fromType values other than 1 and 5.
     */
    fun handleUrlClick(
        context: Context,
        fromType: Int,
        url: String,
        downloadFrom: String,
        sspName: String,
        strategyId: Int
    ) {
        val uri = Uri.parse(url)
        // getQueryParameter throws on opaque URIs such as "mailto:x", so only hierarchical URIs
        // are inspected for the type parameter.
        if (uri != null && uri.isHierarchical) {
            val type = uri.getQueryParameter("type")
            if (type == "1") { //下载app
                // A second type=1 click during an active download only repeats the "started" toast
                // and returns.
                if (downloading) {
                    Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()
                    return
                }
                // The "lele" default applies to fromType 1. For fromType 5 it is re-read below
                // with the "dongdong" default, so a URL without "from" reports "dongdong" there.
                var from =uri.getQueryParameter("from")?:"lele"
                var wake = uri.getQueryParameter("a")?:""
                if (wake.isNotEmpty()) {
                    // getQueryParameter has already decoded the value once, so this is a second
                    // decode. For example, a=%253A becomes "%3A" and then ":". This decode also
                    // turns '+' into a space.
                    wake = URLDecoder.decode(wake)
                }
                // The package name prefixes every preference key written below, so a missing
                // "package" parameter files all data under the default name.
                val packageName = uri.getQueryParameter("package")?:"com.example.partnerapp"
                val campaignId = uri.getQueryParameter("campaignId")?:""

                // Only fromType 1 and 5 record a click, and both send the same event shape; the ad
                // paths report nothing until the download starts.
                if(fromType==1){
                    EventTracker.track("user_action",listOf(
                        "download_app",
                        "click",
                        "null",
                        "null",
                        campaignId,
                        from
                    ))
                }else if(fromType==5){
                    from = uri.getQueryParameter("from")?:"dongdong"
                    EventTracker.track("user_action",listOf(
                        "download_app",
                        "click",
                        "null",
                        "null",
                        campaignId,
                        from
                    ))
                }

                // The first lambda receives a value that is forwarded to startActivityAPK. The
                // second lambda takes no value and starts the download.
                DownloadAPKReceiver.Companion.runForAppExistStatus(context,wake,
                    packageName,{

                        // Keys are built as "<package>|<name>", for example
                        // "com.a|ACTIVITY_APK_WAKE", so records for different packages never
                        // overwrite each other. apply() writes asynchronously.
                        val editor =  Kue.appContext().configPreferences().edit()
                        // The channels for 1 and 5 store the parsed "from" value, and every other
                        // fromType stores the caller's downloadFrom.
                        if (fromType==1||fromType==5){
                            editor.putString("${packageName}|ACTIVITY_APK_FROM",from)
                        }else{
                            editor.putString("${packageName}|ACTIVITY_APK_FROM",downloadFrom)
                        }

                        editor.putString("${packageName}|ACTIVITY_APK_FROM_SSPNAME",sspName)
                        editor.putInt("${packageName}|ACTIVITY_APK_FROM_STRATEGYID",strategyId)
                        editor.putString("${packageName}|ACTIVITY_APK_PACKAGE",packageName)
                        editor.putString("${packageName}|ACTIVITY_APK_WAKE",wake)
                        editor.putString("${packageName}|ACTIVITY_APK_CAMPAIGN_ID",campaignId)
                        editor.apply()

                        DownloadAPKReceiver.Companion.startActivityAPK(wake,it,packageName,false)
                    },{
                        // The full clicked URL, type parameter included, is what gets passed to
                        // the downloader.
                        DownloadApkUtils(context, url, object : DownloadApkListener {
                            override fun onDownloadStart() {
                                downloading = true
                                Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()

                                // Each listener callback uses the same mapping. Types 2 and 4 send
                                // a generic reportEvent plus the specific report, types 3 and 6
                                // send only the specific report, and unlisted fromType values
                                // report nothing.
                                when(fromType){
                                    1, 5 -> {
                                        EventTracker.track("user_action",listOf(
                                            "download_app",
                                            "start_download",
                                            "null",
                                            "null",
                                            campaignId,
                                            from
                                        ))
                                    }
                                    2, 4 -> {
                                        AdConfigManager.reportEvent(downloadFrom,sspName,strategyId,"apk_start_download")
                                        AdConfigManager.reportApkDownloadStart(sspName,strategyId)
                                    }
                                    3, 6 -> {
                                        AdConfigManager.reportApkDownloadStart(sspName,strategyId)
                                    }
                                }
                            }

                            override fun onDownloadFinished() {
                                when(fromType){
                                    1, 5 -> {
                                        EventTracker.track("user_action",listOf(
                                            "download_app",
                                            "finish_download",
                                            "null",
                                            "null",
                                            campaignId,
                                            from
                                        ))
                                    }
                                    2, 4 -> {
                                        AdConfigManager.reportEvent(downloadFrom,sspName,strategyId,"apk_finish_download")
                                        AdConfigManager.reportApkDownloadFinish(sspName,strategyId)
                                    }
                                    3, 6 -> {
                                        AdConfigManager.reportApkDownloadFinish(sspName,strategyId)
                                    }
                                }
                                // Cleared after the finish report, so a click arriving while the
                                // report is sent is still refused.
                                downloading = false
                            }

                            override fun onInstallStart() {
                                // Cleared here as well, so a session that reaches install start no
                                // longer blocks new downloads. The preferences written here mirror
                                // the ACTIVITY_APK_* set, but use DOWNLOAD_APK_* names such as
                                // DOWNLOAD_APK_SSPNAME rather than ..._FROM_SSPNAME.
                                downloading = false
                                AppLogger.tag("DownloadEntrance")
                                    .log("simpleName=$fromType , downloadFrom=$downloadFrom , packageName=$packageName , campaignId=$campaignId , url=$url")


                                val editor =  Kue.appContext().configPreferences().edit()
                                if (fromType==1||fromType==5){
                                    editor.putString("${packageName}|DOWNLOAD_APK_FROM",from)
                                }else{
                                    editor.putString("${packageName}|DOWNLOAD_APK_FROM",downloadFrom)
                                }

                                editor.putString("${packageName}|DOWNLOAD_APK_SSPNAME",sspName)
                                editor.putInt("${packageName}|DOWNLOAD_APK_STRATEGYID",strategyId)
                                editor.putString("${packageName}|DOWNLOAD_APK_PACKAGE",packageName)
                                editor.putString("${packageName}|DOWNLOAD_APK_WAKE",wake)
                                editor.putString("${packageName}|DOWNLOAD_APK_CAMPAIGN_ID",campaignId)
                                editor.apply()

                                when(fromType){
                                    1, 5 -> {
                                        EventTracker.track("user_action",listOf(
                                            "download_app",
                                            "start_install",
                                            "null",
                                            "null",
                                            campaignId,
                                            from
                                        ))
                                    }
                                    2, 4 -> {
                                        AdConfigManager.reportEvent(downloadFrom,sspName,strategyId,"apk_install_start")
                                        AdConfigManager.reportApkInstallStart(sspName,strategyId)
                                    }
                                    3, 6 -> {
                                        AdConfigManager.reportApkInstallStart(sspName,strategyId)
                                    }
                                }
                            }

                            // A retry failure leaves downloading set because the download is still
                            // in progress. The event name carries the attempt number, so
                            // retryCount 2 yields "downloadfail_2" or "apk_download_fail_2".
                            override fun onRetryFailed(errorCode: Int, retryCount: Int, errorMessage: String) {

                                when(fromType){
                                    1, 5 -> {
                                        EventTracker.track("user_action",listOf(
                                            "download_app",
                                            "downloadfail_${retryCount}",
                                            "null",
                                            "null",
                                            campaignId,
                                            from
                                        ))
                                    }
                                    2, 4 -> {
                                        AdConfigManager.reportEvent(downloadFrom,sspName,strategyId,"apk_download_fail_${retryCount}")
                                        AdConfigManager.reportApkRetryFail(sspName,strategyId,errorCode,errorMessage,retryCount)
                                    }
                                    3, 6 -> {
                                        AdConfigManager.reportApkRetryFail(sspName,strategyId,errorCode,errorMessage,retryCount)
                                    }
                                }
                            }

                            // A final failure clears the flag first, so the user can tap again
                            // right away.
                            override fun onDownloadFailed(errorCode: Int, errorMessage: String) {
                                downloading = false
                                Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show()

                                when(fromType){
                                    1, 5 -> {
                                        EventTracker.track("user_action",listOf(
                                            "download_app",
                                            "downloadfail",
                                            "null",
                                            "null",
                                            campaignId,
                                            from
                                        ))
                                    }
                                    2, 4 -> {
                                        AdConfigManager.reportEvent(downloadFrom,sspName,strategyId,"apk_download_fail")
                                        AdConfigManager.reportApkDownloadFail(sspName,strategyId,errorCode,errorMessage)
                                    }
                                    3, 6 -> {
                                        AdConfigManager.reportApkDownloadFail(sspName,strategyId,errorCode,errorMessage)
                                    }
                                }
                            }
                        })
                    })


            } else if (fromType == 5) {
                // Reached for a hierarchical URL whose type is not "1": fromType 5 opens the task
                // page with the URL as a route parameter.
                RingUtils.startActivitiesClick()
                RouteNavigator.navigate("/module_task/page", mapOf("url" to url))

            } else {
                // Every other fromType, including 1 to 4 and 6, hands a hierarchical non-download
                // URL to the system.
                openUrl(context, url)
            }
        } else {
            // For an opaque URI, only fromType 3 and 6 open it and 5 routes in-app. Any other
            // fromType silently ignores the click.
            if (fromType == 3 || fromType == 6) {
                openUrl(context, url)
            }else if (fromType == 5) {
                RingUtils.startActivitiesClick()
                RouteNavigator.navigate("/module_task/page", mapOf("url" to url))

            }
        }
    }

    /**
     * If either the context or the URL is null, nothing happens. Exceptions from startActivity,
     * such as ActivityNotFoundException when no app handles the URI, are logged instead of thrown.
     */
    fun openUrl(context: Context?, urlString: String?) {

        urlString?.let {
            runCatching {
                val intent = Intent("android.intent.action.VIEW", Uri.parse(it))
                context?.startActivity(intent)
            }.onFailure {
                AppLogger.tag("DownloadEntrance").e(it)
            }
        }

    }

    /**
     * Gives callers a way to clear the flag themselves when no listener callback has cleared it.
     * Otherwise type=1 clicks on this instance would keep showing the "started" toast.
     */
    fun resetDownloading() {
        downloading = false
    }
}
