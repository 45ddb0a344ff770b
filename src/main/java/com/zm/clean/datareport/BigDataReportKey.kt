/*
 * Lists the report keys as constants; each one's value is the string form that can be passed as
 * BigDataReportV2.report's String key.
 */
package com.zm.clean.datareport

/** The keys of the big-data reports (BigDataReportV2): a function, page or entry of the app. */
enum class BigDataReportKey(val value: String) {
    /**
     * The names stand as they are; value leaves out any suffix of the name, so HOMEPAGE_EN carries
     * homepage.
     */
    AD_VIDEO("ad_video"),
    APP_WIDGET_EN("app_widget"),
    CHECK_FEATURES("check_features"),
    CLEAN_TRIANGLE_TIP_EN("clean_triangle_tip"),
    HOMEPAGE_EN("homepage"),
    NEW_COMER_EN("new_comer"),
    QL_CLEAN_EN("ql_clean"),
    QL_KILL_VIRUS_EN("ql_kill_virus"),
    QL_NETWORK_EN("ql_network"),
    QL_NOTIFICATION_CLEAN_EN("ql_notification_clean"),
    QL_PHONE_ACCELERATION_EN("ql_phone_acceleration"),
    QL_PIC_EN("ql_pic"),
    QL_PROTECT_EN("ql_protect"),
    QL_QQ_EN("ql_qq"),
    QL_SHORT_VIDEO_EN("ql_short_video"),
    QL_SOFT_MANAGER_EN("ql_soft_manager"),
    QL_UNINSTALL_EN("ql_uninstall"),
    QL_WECHAT_EN("ql_wechat"),
    SAFE_CENTER_EN("safe_center"),
    SCENE_COMPLETE_STAY_EN("scene_complete_stay"),
    SLIMMING_PAGE_EN("slimming_page"),
    SUSPEND_WINDOW_EN("suspend_window"),
    WALL_PAPER_EN("wall_paper"),
}
