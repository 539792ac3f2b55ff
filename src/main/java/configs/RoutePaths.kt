/*
 * Collects the router path strings for the mine, main, app, balance, task, king, vip and share
 * modules. Most pages sit under their module prefix, while the service entries are short
 * two-segment routes. TokenInterceptor resolves MINE_SERVICE through RouteNavigator and casts the
 * result to IMineService.
 */
package configs

object RoutePaths {

    // mine  my
    const val MINE = "/module_mine"
    const val MINE_INDEX = "/module_mine/index"

    const val MINE_BROWSER = "/module_mine/browser"
    const val MINE_HELP = "/module_mine/index/help"

    const val MINE_LOGIN = "/module_mine/index/login"
    const val MINE_PHONE_LOGIN = "/module_mine/index/phonelogin"
    const val MINE_FEEDBACK_SEND = "/module_mine/index/feedback_send"
    const val MINE_SETTING = "/module_mine/index/setting"
    const val MINE_ABOUT = "/module_mine/index/about"


    const val MINE_MYCENTER = "/module_mine/index/mycenter"
    const val MINE_WIDGET = "/module_mine/index/widget"
    const val MINE_SECRETS = "/module_mine/index/secrets"
    const val MINE_SECRETS_HW = "/module_mine/index/secrets_hw"
    const val MINE_NORMAL = "/module_mine/normal"
    const val MINE_NORMAL_QS = "/module_mine/index/normal_qs"
    const val MINE_KING = "/module_mine/king"
    /**
     * On token expiry, this path is navigated to and the result is cast to IMineService, so
     * whatever is registered here must implement that interface or the cast throws.
     */
    const val MINE_SERVICE = "/mine/service"


    // main
    const val MAIN_ACTIVITY = "/main/mainActivity"
    const val MAIN_SERVICE = "/main/service"


    // app
    const val APP = "/app"
    const val APP_SPLASH = "/app/splash"
    const val APP_SPLASH_AD = "/app/splashAd"
    const val APP_INDEX = "/app/index"


    // balance
    const val BALANCE_SERVICE = "/balance/service"



    // task
    const val TASK = "/module_task"
    const val TASK_INDEX = "/module_task/index"
    const val TASK_PAGE = "/module_task/page"
    const val TASK_SERVICE = "/task/service"



    // king
    const val KING = "/moudle_king"
    const val KING_INDEX = "/moudle_king/king_index"
    const val KING_KNOWLEDGE = "/module_king/knowledge"




    // vip
    const val VIP_ORDER = "/vip/order"
    const val VIP_PAY = "/vip/pay"

    // share 分享
    const val SHARE_SERVICE = "/share/service"


    /**
     * This is a bare segment with no leading slash, unlike every other path in this object.
     */
    const val SERVICE = "service"

}
