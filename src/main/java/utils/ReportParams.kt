package utils

import com.zm.clean.datareport.BigDataReportKey

/** The names under which the app's functions and their result-page scenes are reported. */
object ReportParams {
    /** The functions by type, under the titles that their entries pass to the result page. */
    private val titles = mapOf(
        0 to "垃圾清理", 1 to "图片专清", 2 to "短视频专清", 3 to "QQ专清", 4 to "微信专清", 5 to "卸载残留",
        6 to "手机加速", 7 to "手机杀毒", 8 to "网络加速", 24 to "全盘杀毒", 25 to "账号检测", 26 to "支付环境",
        27 to "电池优化", 28 to "软件检测", 29 to "WIFI安全"
    )

    /** Each scene's event category and report key, as its entry reports them. */
    private val scenes = mapOf(
        "垃圾清理" to ("qingli_func_menu" to BigDataReportKey.QL_CLEAN_EN),
        "图片专清" to ("picture_func_menu" to BigDataReportKey.QL_PIC_EN),
        "短视频专清" to ("shortvideo_func_menu" to BigDataReportKey.QL_SHORT_VIDEO_EN),
        "QQ专清" to ("qq_func_menu" to BigDataReportKey.QL_QQ_EN),
        "微信专清" to ("wechat_func_menu" to BigDataReportKey.QL_WECHAT_EN),
        "卸载残留" to ("uninstall_func_menu" to BigDataReportKey.QL_UNINSTALL_EN),
        "手机加速" to ("phonespeed_func_menu" to BigDataReportKey.QL_PHONE_ACCELERATION_EN),
        "手机杀毒" to ("shadu_func_menu" to BigDataReportKey.QL_KILL_VIRUS_EN),
        "网络加速" to ("netspeed_func_menu" to BigDataReportKey.QL_NETWORK_EN)
    ) + listOf("全盘杀毒", "账号检测", "支付环境", "电池优化", "软件检测", "WIFI安全").map { it to ("safe_center" to BigDataReportKey.SAFE_CENTER_EN) }

    /** The event category of a scene (a function's title); an unknown scene goes by its own name. */
    fun getEventName(scene: String): String = scenes[scene]?.first ?: scene

    /** The report key of a scene; an unknown scene goes by its own name. */
    fun getReportName(scene: String): String = scenes[scene]?.second?.value ?: scene

    /** The event category of the function of [type] (its result page's events). */
    fun actionCategory(type: Int): String = getEventName(apiSync(type))

    /** The report key of the function of [type]. */
    fun reportKey(type: Int): String = getReportName(apiSync(type))

    /** The report value of the time the result page of [type] showed (key SCENE_COMPLETE_STAY_EN). */
    fun stayReportKey(type: Int): String = "st_$type"

    /** The event of the function of [type] being done, as its result page reports it. */
    fun completeAction(type: Int): String = "${actionCategory(type)}_complete"

    fun completeReportValue(type: Int): String = "co"

    /** The same, for a function opened from an outside entry ([position]: widget, notify, ball). */
    fun positionAction(position: String?, type: Int): String = "${position}_${actionCategory(type)}_complete"

    fun positionReportKey(position: String?, type: Int): String =
        if (position == "widget") BigDataReportKey.APP_WIDGET_EN.value else reportKey(type)

    fun positionReportValue(position: String?, type: Int): String = "${position}_co_$type"

    /** The name under which the function of [type] is reported to the backend, as in MainActivity's function list. */
    fun apiSync(type: Int): String = titles[type] ?: ""
}
