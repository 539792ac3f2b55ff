/*
 * Holds the string keys that identify each ad placement event, such as the dialog, interstitial
 * and video slots; every value is a compile-time constant.
 */
package configs

/**
 * 广告位事件标识
 *  类型：String
 */

object AdEventKeys {

        const val mineDialogEvent = "in_mine_dialog"

        const val endDialogEvent = "in_end_dialog"

        const val kpopDialogEvent = "in_kpop_dialog"

        const val kaiping2Event = "in_kaiping2"

        const val tabChapingEvent = "in_tab_chaping"

        const val kpopChapingEvent = "in_kpop_chaping"

        const val kpopVideoEvent = "in_kpop_video"

        const val gnChapingEvent = "in_gn_chaping"

}
