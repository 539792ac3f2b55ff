/*
 * Enumerates the event codes given to the report calls as the first argument; each constant
 * carries a short string in value, and callers pass value rather than the constant's name.
 */
package com.rp.module.datareport

/**
 * Only value reaches ReportSdk, so renaming a constant leaves reports unchanged, but editing its
 * string changes the code that is sent.
 */
enum class BigDataReportKey(val value: String) {
    // 页面en
    HOMEPAGE_EN("ql_p"),//首页
    HOMEPAGE_GAME("yx_p"),//首页
    SAFE_CENTER_EN("aq_p"),
    SLIMMING_PAGE_EN("ss_p"),
    FULI_PAGE_EN("fl_p"),
    MINE_EN("wd_p"),//我的

    QL_CLEAN_EN("ql_n"),   //全局清理

    QL_PHONE_ACCELERATION_EN("js_n"),
    QL_WECHAT_EN("wx_n"),
    QL_SHORT_VIDEO_EN("ds_n"),
    QL_KILL_VIRUS_EN("sd_n"),
    QL_PIC_EN("tp_n"),
    QL_NETWORK_EN("wl_n"),
    QL_UNINSTALL_EN("xz_n"),
    QL_QQ_EN("qq_n"),
    QL_PROTECT_EN("bh_n"),
    QL_SOFT_MANAGER_EN("gl_n"),
    QL_NOTIFICATION_CLEAN_EN("tq_n"),
    CLEAN_TRIANGLE_TIP_EN("sj_n"),

    SMALL_VIDEO_EN("vd_n"),
    NEWS_EN("zx_n"),

    JIGUANG_ALIVE_EN("jg_n"),  //极光保活

    APP_WIDGET_EN("aw_n"),
    NOTIFICATION_EN("tz_n"),
    RED_PACKAGE_EN("hb_n"),
    SUSPEND_WINDOW_EN("xf_n"),
    SCENE_COMPLETE_STAY_EN("sc_n"),
    SHORTCUT_EN("3d_n"),
    EXIT_APP_EN("ea_n"),
    QID_WRITEBACK_EN("qd_n"),

    /**
     * JINGPIN_EN, NEW_COMER_EN and KING_EN are sent by their own helpers in BigDataReporter.
     */
    JINGPIN_EN("pk"),
    API_ERROR_EN("api"),
    NEW_COMER_EN("nr"),
    KING_EN("yk"),

    /**
     * reportDayAlive always sends this code.
     */
    DAY_ALIVE_EN("on"),

//    壁纸
WALL_PAPER_EN("apl"),

    GDT_XAZ("xaz"),

//    功能检测
    CHECK_FEATURES("jc_n"),

//    游戏
GAME_BIG_TURNTABLE("dzp_n"),
GAME_QUIZ("mrjc_n"),
GAME_RED_ENVELOPE("hby_n"),

    // 广告上报
    AD_VIDEO("ad_n")
}
