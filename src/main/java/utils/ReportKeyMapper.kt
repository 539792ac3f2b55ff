/*
 * Maps an integer clean type, a scene string or an entrance string to the codes used for
 * reporting: a scene name, short codes, BigDataReportKey values, function menu codes and
 * completion event names. Every method is a single `when` with an `else` branch, so unknown or
 * unexpected input returns a default instead of throwing. Types 1 to 9 get their own values.
 * Several methods also group 15..21 and 24..29. The strings returned by getSceneName are the keys
 * that getFuncMenuByScene and getSceneReportKey match.
 */
package utils

import com.rp.module.datareport.BigDataReportKey

/**
 * 上报代码映射工具类
 * 处理清理类型、场景名及入口到上报代码的映射
 */
object ReportKeyMapper {

    /**
     * 根据清理类型获取场景名称
     */
    fun getSceneName(type: Int): String {
        // Types 0, 10 to 14 and everything from 15 upward get the default scene name. So passing
        // this result to getFuncMenuByScene or getSceneReportKey gives the same answer as
        // getFuncMenuByType or getTypeCode only for types outside 15..21 and 24..29. For example,
        // 17 gives qingli_func_menu here but qingli_ss from getFuncMenuByType.
        return when (type) {
            1 -> "\u56fe\u7247\u4e13\u6e05"
            2 -> "\u77ed\u89c6\u9891\u4e13\u6e05"
            3 -> "QQ\u4e13\u6e05"
            4 -> "\u5fae\u4fe1\u4e13\u6e05"
            5 -> "\u5378\u8f7d\u6b8b\u7559"
            6 -> "\u624b\u673a\u52a0\u901f"
            7 -> "\u624b\u673a\u6740\u6bd2"
            8 -> "\u7f51\u7edc\u52a0\u901f"
            9 -> "\u901a\u77e5\u680f\u6e05\u7406"
            else -> "\u5783\u573e\u6e05\u7406"
        }
    }

    /**
     * 根据清理类型获取短代码
     */
    fun getShortCode(type: Int): String {
        // Codes are not unique per type. 1 and 15 share "tp_o", and 3 and 4 share "ql_o". Types 0,
        // 10 to 14, 22 and 23 fall through to "qc", which has no suffix.
        return when (type) {
            1, 15 -> "tp_o"
            2 -> "ds_o"
            3, 4 -> "ql_o"
            5 -> "xz_o"
            // Type 6 gives "js_p" here, while getSourceShortCode gives "js_o" for the same type.
            // Code that compares short codes across these methods must not assume they match.
            6 -> "js_p"
            7 -> "sd_o"
            8 -> "wl_o"
            9 -> "nt_p"
            16 -> "vd_o"
            17 -> "yy_o"
            18 -> "wd_o"
            19 -> "wx_o"
            20 -> "qq_o"
            21 -> "az_o"
            24 -> "qp_o"
            25 -> "zh_o"
            26 -> "zf_o"
            27 -> "dc_o"
            28 -> "rj_o"
            29 -> "wf_a"
            else -> "qc"
        }
    }

    /**
     * 根据清理类型获取上报 Key
     */
    fun getTypeCode(type: Int): String {
        // Type 0 is listed explicitly but yields the same key as the else branch. The range
        // branches below cover whole groups, so 17 gives SLIMMING_PAGE_EN. Types 22 and 23 lie
        // between the ranges and get QL_CLEAN_EN.
        return when (type) {
            0 -> BigDataReportKey.QL_CLEAN_EN.value
            1 -> BigDataReportKey.QL_PIC_EN.value
            2 -> BigDataReportKey.QL_SHORT_VIDEO_EN.value
            3 -> BigDataReportKey.QL_QQ_EN.value
            4 -> BigDataReportKey.QL_WECHAT_EN.value
            5 -> BigDataReportKey.QL_UNINSTALL_EN.value
            6 -> BigDataReportKey.QL_PHONE_ACCELERATION_EN.value
            7 -> BigDataReportKey.QL_KILL_VIRUS_EN.value
            8 -> BigDataReportKey.QL_NETWORK_EN.value
            9 -> BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value
            in 15..21 -> BigDataReportKey.SLIMMING_PAGE_EN.value
            in 24..29 -> BigDataReportKey.SAFE_CENTER_EN.value
            else -> BigDataReportKey.QL_CLEAN_EN.value
        }
    }

    /**
     * 根据清理类型获取功能菜单代码
     */
    fun getFuncMenuByType(type: Int): String {
        // Uses the same grouping as getTypeCode. For example, 26 falls in 24..29 and gives
        // "safe_center", while 12 gives "qingli_func_menu".
        return when (type) {
            1 -> "picture_func_menu"
            2 -> "shortvideo_func_menu"
            3 -> "qq_func_menu"
            4 -> "wechat_func_menu"
            5 -> "uninstall_func_menu"
            6 -> "phonespeed_func_menu"
            7 -> "shadu_func_menu"
            8 -> "netspeed_func_menu"
            9 -> "notice_clean"
            in 15..21 -> "qingli_ss"
            in 24..29 -> "safe_center"
            else -> "qingli_func_menu"
        }
    }

    /**
     * 根据场景获取功能菜单名称
     */
    fun getFuncMenuByScene(scene: String): String {
        // Matching is by exact, case-sensitive string equality, so a scene with different spacing
        // or case gets the default menu. The seven slimming scenes and six safe-center scenes each
        // share one menu code.
        return when (scene) {
            "\u5783\u573e\u6e05\u7406" -> "qingli_func_menu"
            "\u56fe\u7247\u4e13\u6e05" -> "picture_func_menu"
            "\u77ed\u89c6\u9891\u4e13\u6e05" -> "shortvideo_func_menu"
            "QQ\u4e13\u6e05" -> "qq_func_menu"
            "\u5fae\u4fe1\u4e13\u6e05" -> "wechat_func_menu"
            "\u5378\u8f7d\u6b8b\u7559" -> "uninstall_func_menu"
            "\u624b\u673a\u52a0\u901f" -> "phonespeed_func_menu"
            "\u624b\u673a\u6740\u6bd2" -> "shadu_func_menu"
            "\u7f51\u7edc\u52a0\u901f" -> "netspeed_func_menu"
            "\u901a\u77e5\u680f\u6e05\u7406" -> "notice_clean"
            "QQ\u7626\u8eab",
            "\u5fae\u4fe1\u7626\u8eab",
            "\u6587\u6863\u7626\u8eab",
            "\u76f8\u518c\u7626\u8eab",
            "\u89c6\u9891\u7626\u8eab",
            "\u97f3\u4e50\u7626\u8eab",
            "\u5b89\u88c5\u5305\u7626\u8eab" -> "qingli_ss"
            "WIFI\u5b89\u5168",
            "\u5168\u76d8\u6740\u6bd2",
            "\u652f\u4ed8\u73af\u5883",
            "\u7535\u6c60\u4f18\u5316",
            "\u8d26\u53f7\u68c0\u6d4b",
            "\u8f6f\u4ef6\u68c0\u6d4b" -> "safe_center"
            else -> "qingli_func_menu"
        }
    }

    /**
     * 根据清理类型获取完成事件代码
     */
    fun getCompleteEvent(type: Int): String {
        // Unlike getTypeCode, this method maps each type in 15..21 and 24..29 to its own event.
        // Only 0, 10 to 14, 22, 23 and types above 29 reach the default event.
        return when (type) {
            1 -> "ql_picture_qingli_complete"
            2 -> "ql_shortvideo_complete"
            3 -> "ql_qq_complete"
            4 -> "ql_wechat_complete"
            5 -> "ql_uninstall_complete"
            6 -> "ql_phonespeed_complete"
            7 -> "ql_shadu_complete"
            8 -> "ql_netspeed_complete"
            9 -> "ql_notice_complete"
            15 -> "ql_ss_picture_complete"
            16 -> "ql_ss_video_complete"
            17 -> "ql_ss_audio_complete"
            18 -> "ql_ss_doc_complete"
            19 -> "ql_ss_wx_complete"
            20 -> "ql_ss_qq_complete"
            21 -> "ql_ss_install_complete"
            24 -> "ql_safe_center_quanpan_complete"
            25 -> "ql_safe_center_account_complete"
            26 -> "ql_safe_center_pay_complete"
            27 -> "ql_safe_center_battery_complete"
            28 -> "ql_safe_center_software_complete"
            29 -> "ql_safe_center_wifi_jiasu_complete"
            else -> "ql_qingli_complete"
        }
    }

    /**
     * 根据场景名获取上报 Key
     */
    fun getSceneReportKey(scene: String): String {
        // Same scene keys as getFuncMenuByScene. The notification-clean scene maps to
        // QL_NOTIFICATION_CLEAN_EN, matching getTypeCode(9).
        return when (scene) {
            "\u901a\u77e5\u680f\u6e05\u7406" -> BigDataReportKey.QL_NOTIFICATION_CLEAN_EN.value
            "\u5783\u573e\u6e05\u7406" -> BigDataReportKey.QL_CLEAN_EN.value
            "\u56fe\u7247\u4e13\u6e05" -> BigDataReportKey.QL_PIC_EN.value
            "\u77ed\u89c6\u9891\u4e13\u6e05" -> BigDataReportKey.QL_SHORT_VIDEO_EN.value
            "QQ\u4e13\u6e05" -> BigDataReportKey.QL_QQ_EN.value
            "\u5fae\u4fe1\u4e13\u6e05" -> BigDataReportKey.QL_WECHAT_EN.value
            "\u5378\u8f7d\u6b8b\u7559" -> BigDataReportKey.QL_UNINSTALL_EN.value
            "\u624b\u673a\u52a0\u901f" -> BigDataReportKey.QL_PHONE_ACCELERATION_EN.value
            "\u624b\u673a\u6740\u6bd2" -> BigDataReportKey.QL_KILL_VIRUS_EN.value
            "\u7f51\u7edc\u52a0\u901f" -> BigDataReportKey.QL_NETWORK_EN.value
            "QQ\u7626\u8eab",
            "\u5fae\u4fe1\u7626\u8eab",
            "\u6587\u6863\u7626\u8eab",
            "\u76f8\u518c\u7626\u8eab",
            "\u89c6\u9891\u7626\u8eab",
            "\u97f3\u4e50\u7626\u8eab",
            "\u5b89\u88c5\u5305\u7626\u8eab" -> BigDataReportKey.SLIMMING_PAGE_EN.value
            "WIFI\u5b89\u5168",
            "\u5168\u76d8\u6740\u6bd2",
            "\u652f\u4ed8\u73af\u5883",
            "\u7535\u6c60\u4f18\u5316",
            "\u8d26\u53f7\u68c0\u6d4b",
            "\u8f6f\u4ef6\u68c0\u6d4b" -> BigDataReportKey.SAFE_CENTER_EN.value
            else -> BigDataReportKey.QL_CLEAN_EN.value
        }
    }

    /**
     * 根据清理类型获取来源短代码
     */
    fun getSourceShortCode(from: String, type: Int): String {
        // Types 0 and 7, plus any type not listed, give "lj_o". Only 6, 7 and 8 produce a code
        // other than "lj_o".
        return when (type) {
            0 -> "lj_o"
            6 -> "js_o"
            7 -> "sd_o"
            8 -> "wl_o"
            else -> "lj_o"
        }
    }

    /**
     * 根据入口和清理类型获取完成事件
     */
    fun getTopCompleteEvent(from: String, type: Int): String {
        // Only types 0, 6, 7 and 8 have entrance-specific events. Any other type returns the
        // non-widget top-clean event whatever the entrance is. For example, ("widget", 3) returns
        // "ql_redbag_notice_top_qingli_complete".
        return when (type) {
            0 -> {
                // Compares with exact equality, so "ball", "notify" and any other entrance all
                // take the second branch. For example, ("ball", 6) gives
                // "ql_redbag_notice_click_jiasu_complete".
                if (from == "widget") {
                    "ql_appwidget_enter_app_top_qingli_complete"
                } else {
                    "ql_redbag_notice_top_qingli_complete"
                }
            }
            6 -> {
                if (from == "widget") {
                    "ql_appwidget_enter_app_phonespeed_complete"
                } else {
                    "ql_redbag_notice_click_jiasu_complete"
                }
            }
            7 -> {
                if (from == "widget") {
                    "ql_appwidget_enter_app_shadu_complete"
                } else {
                    "ql_redbag_notice_click_shadu_complete"
                }
            }
            8 -> {
                if (from == "widget") {
                    "ql_appwidget_enter_app_netspeed_complete"
                } else {
                    "ql_redbag_notice_click_netspeed_complete"
                }
            }
            else -> "ql_redbag_notice_top_qingli_complete"
        }
    }

    /**
     * 根据入口获取上报 Key
     */
    fun getEntranceReportKey(from: String, type: Int): String {
        // Entrance strings are matched exactly. "notify" and any unrecognised entrance both return
        // RED_PACKAGE_EN, so only "ball" and "widget" change the result.
        return when (from) {
            "ball" -> BigDataReportKey.SUSPEND_WINDOW_EN.value
            "widget" -> BigDataReportKey.APP_WIDGET_EN.value
            "notify" -> BigDataReportKey.RED_PACKAGE_EN.value
            else -> BigDataReportKey.RED_PACKAGE_EN.value
        }
    }

    /**
     * 根据清理类型获取类型短代码
     */
    fun getTypeShortCode(type: Int): String {
        // Groups types like getTypeCode: each of 1 to 9 gets its own code, 15..21 share "ss_t",
        // 24..29 share "sc_t", and 0 and the remaining types get "ql_t".
        return when (type) {
            1 -> "tp_t"
            2 -> "st_t"
            3 -> "qq_t"
            4 -> "wc_t"
            5 -> "un_t"
            6 -> "ps_t"
            7 -> "sd_t"
            8 -> "ns_t"
            9 -> "nt_t"
            in 15..21 -> "ss_t"
            in 24..29 -> "sc_t"
            else -> "ql_t"
        }
    }
}
