/*
 * Holds the app's endpoint addresses in one Kotlin object, so callers read ApiEndpoints.x instead
 * of building strings themselves. The base address and the WeChat OAuth address are computed
 * getters that read system properties each time they are used. The endpoint fields are plain vals:
 * each gets its value from ApiUrls.buildUrl once, when the object is first touched, and keeps that
 * value afterwards. apiUrl is a fixed literal that no property overrides. The get…() functions at
 * the end return the same values to callers that use method-call syntax.
 */
package configs

import utils.ApiUrls

/**
 * 接口地址配置文件
 * 统一管理所有API接口地址
 */
object ApiEndpoints {
    /**
     * Returns the object itself, so ApiEndpoints.instance.userUrl and ApiEndpoints.userUrl read
     * the same field; code written in instance style reaches the same values with no extra state.
     */
    val instance get() = this

    // 基础地址配置: the system property "backend.url" points the app at another server (read on each use)
    val baseUrl: String get() = System.getProperty("backend.url", "https://backend.example/")
    /**
     * The base URL as a string, always the current baseUrl.
     */
    val baseUrlString: String get() = baseUrl

    /**
     * WeChat's OAuth host; the system property "wechat.oauth.url" points it at another server.
     */
    val wxOAuthBaseUrl: String get() = System.getProperty("wechat.oauth.url", "https://api.weixin.qq.com/")
    val wxAccessTokenUrl: String get() = wxOAuthBaseUrl + "sns/oauth2/access_token"
    
    // API服务器地址
    val apiUrl = "https://gateway.example"
    
    // ==================== 公共接口 ====================
    
    /**
     * 临时登录接口
     */
    val tempLoginUrl = ApiUrls.buildUrl("common/login/temp")
    

    
    /**
     * 刷新 Token
     */
    val refreshUrl = ApiUrls.buildUrl("common/refresh")
    
    /**
     * 获取应用列表
     */
    val appListUrl = ApiUrls.buildUrl("common/app/list")

    /**
     * Like every field built with ApiUrls.buildUrl here, this value is stored once when the object
     * is initialised. Setting backend.url after that does not change it, because only the getters
     * above read properties again.
     */
    val invitationOtherUserUrl = ApiUrls.buildUrl("common/userInvitation/invitationOtherUser")

    /**
     * Each path literal has no leading slash, like the others in this object, and a new entry
     * should follow the same form.
     */
    val jinpinUrl = ApiUrls.buildUrl("common/jinpin")
    /**
     * callReceiveCoinUrl, finishTaskUrl and tasksUrl share the common/bddTask/ prefix, so a change
     * to that prefix has to be made in all three strings.
     */
    val callReceiveCoinUrl = ApiUrls.buildUrl("common/bddTask/callReceiveCoin")

    val finishTaskUrl = ApiUrls.buildUrl("common/bddTask/finishTask")
    val tasksUrl = ApiUrls.buildUrl("common/bddTask/getTasks")

    /**
     * Path segments here mix camelCase, such as secretBox, and snake_case, such as sys_notify.
     * Keep each literal exactly as written rather than normalising the spelling.
     */
    val saveSecretBoxCoinUrl = ApiUrls.buildUrl("common/secretBox/saveSecretBoxCoin")
    
    /**
     * 极光状态
     */
    val auroraStateUrl = ApiUrls.buildUrl("common/push/aurora_state")
    
    /**
     * 通知列表
     */
    val notifyListUrl = ApiUrls.buildUrl("common/sys_notify/get_list")
    
    /**
     * 已读通知
     */
    val readNotifyUrl = ApiUrls.buildUrl("common/sys_notify/read_notify")
    
    /**
     * 坤币信息
     */
    val coinInfoUrl = ApiUrls.buildUrl("common/coin/info")
    
    /**
     * 场景赚坤币
     */
    val senceCoinUrl = ApiUrls.buildUrl("common/sence_coin")
    
    /**
     * 活动列表
     */
    val activityListUrl = ApiUrls.buildUrl("common/homePage/getActivityList")
    
    /**
     * 发送验证码验证
     */
    val sendCodeCheckUrl = ApiUrls.buildUrl("common/check/send_code_check")
    
    /**
     * 手机号登录
     */
    val phoneLoginUrl = ApiUrls.buildUrl("common/login/phone")
    
    /**
     * 微信登录
     */
    val wxLoginUrl = ApiUrls.buildUrl("common/login/wx")
    
    /**
     * 注销用户
     */
    val userDeleteUrl = ApiUrls.buildUrl("common/user/delete")
    
    /**
     * 绑定手机号
     */
    val bindPhoneUrl = ApiUrls.buildUrl("common/bind/phone")
    
    /**
     * 绑定微信
     */
    val bindWxUrl = ApiUrls.buildUrl("common/bind/wx")
    
    /**
     * 上传
     */
    val uploadUrl = ApiUrls.buildUrl("common/upload")
    
    /**
     * 支付
     */
    val userPayUrl = ApiUrls.buildUrl("common/user/pay")
    
    /**
     * 添加反馈
     */
    val feedbackAddUrl = ApiUrls.buildUrl("common/user/feedback/add")
    
    /**
     * 反馈列表
     */
    val feedbackListUrl = ApiUrls.buildUrl("common/user/feedback/list")
    
    /**
     * 用户信息
     */
    val userUrl = ApiUrls.buildUrl("common/user")
    
    /**
     * CID上传（通用）
     */
    val cidUploadUrl = ApiUrls.buildUrl("common/push/cid_upload")
    
    /**
     * 极光CID上传
     */
    val jiguangCidUploadUrl = ApiUrls.buildUrl("common/push/JiguangCidUpload")
    
    /**
     * 推送
     */
    val pushUrl = ApiUrls.buildUrl("common/push/push")
    
    /**
     * 获取联系QQ
     */
    val contactQqUrl = ApiUrls.buildUrl("common/getContactQQ")

    // ==================== 飞机 ====================
    //- 坤币兑换:
    val planeWinUrl = ApiUrls.buildUrl("common/plane/win")

    //- 广告任务:
    val planeAdViewUrl = ApiUrls.buildUrl("common/plane/ad_view")

    // ==================== 跳跃 ====================
    //- 坤币兑换:
    val jumpWinUrl = ApiUrls.buildUrl("common/jump/win")

    //- 广告任务:
    val jumpAdViewUrl = ApiUrls.buildUrl("common/jump/ad_view")

    /**
     * 获取分享二维码数据
     */
    val shareQrcodeDataUrl = ApiUrls.buildUrl("common/shareQrcode/getData")
    
    /**
     * 获取弹窗配置
     */
    val popConfigsUrl = ApiUrls.buildUrl("common/pop/configs")
    
    /**
     * 弹窗发坤币
     */
    val popSendCoinUrl = ApiUrls.buildUrl("common/pop/send_coin")
    
    /**
     * 首页皮肤字段
     */
    val appSkinUrl = ApiUrls.buildUrl("common/homePage/getAppSkin")
    
    /**
     * 获取语音播报
     */
    val voiceBroadcastUrl = ApiUrls.buildUrl("common/weather/getVoiceBroadcast")
    
    /**
     * 获取小组件数组
     */
    val appWidgetUrl = ApiUrls.buildUrl("common/appwidgt")
    
    /**
     * 获取默认应用配置
     */
    val appConfigUrl = ApiUrls.buildUrl("common/default/app_config")
    
    /**
     * 检查垃圾
     */
    val checkGarbageUrl = ApiUrls.buildUrl("common/check_grabage")

    /**
     * 获取策略弹窗列表
     */
    val strategyDialogListUrl = ApiUrls.buildUrl("common/strategy_dialog/get_list")

    /**
     * 策略弹窗发坤币
     */
    val strategyDialogSendCoinUrl = ApiUrls.buildUrl("common/strategy_dialog/send_coin")

    /**
     * 获取新闻菜单
     */
    val newsMenuUrl = ApiUrls.buildUrl("common/news/getMenu")

    /**
     * 获取新闻列表
     */
    val newsListUrl = ApiUrls.buildUrl("common/news/getNewsList")

    /**
     * 策略dialog的广告策略
     */
    val adActionStrategyUrl = ApiUrls.buildUrl("common/ad_action/strategy")

    // The callers' getter-call forms
    @JvmName("uploadUrlOf") fun getUploadUrl() = uploadUrl
    @JvmName("feedbackAddUrlOf") fun getFeedbackAddUrl() = feedbackAddUrl
    /**
     * Java code sees both feedbackAddUrlOf() and the property's own getFeedbackAddUrl(), and both
     * return the same value.
     */
    @JvmName("feedbackListUrlOf") fun getFeedbackListUrl() = feedbackListUrl
    @JvmName("coinInfoUrlOf") fun getCoinInfoUrl() = coinInfoUrl
}
