/*
 * Manages sign-in state for the mine module: guest (tourist) sign-in keyed by the device udi,
 * WeChat login and binding, phone login and binding, account deletion, a contact lookup and logout
 * back to a guest. WeChat flows take two steps: the auth code is first exchanged at the WeChat
 * token endpoint through OkHttp, and the resulting openid and access_token are then sent to the
 * app server. Each successful sign-in clears the local user table and inserts one row, saves the
 * entity through MineService, and posts it to the injected observable and to global LiveData
 * singletons. Requests marked synch return their response for inline parsing, while the others
 * report through onSuccess and onError callbacks. Shared preference keys refreshRWXI and
 * invitationCode link guest sign-in and deletion to a one-time invitation reward.
 */
package com.brivotra.module.mine.repository

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.core.Observable
import com.lib.common.BaseActivity
import com.lib.common.Kue
import com.lib.common.util.ToastUtils
import com.brivotra.module.mine.livadata.PhoneLoginFailLiveData
import com.brivotra.module.mine.service.MineService
import com.umeng.analytics.MobclickAgent
import component.TextTipsDialog
import configs.ApiEndpoints
import configs.Constants
import configs.kueRequest
import configs.parseResponse
import configs.prefs
import configs.responseCode
import configs.responseMessage
import data.BaseEntity
import data.UserInfoEntity
import helpers.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import livedata.LiveDataHolder
import livedata.LoginLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import service.IQueryBalanceService
import timber.log.Timber
import java.io.IOException

/**
 * Every tourist sign-in, WeChat login, phone login, forced phone binding and account deletion
 * posts its resulting entity to this observable.
 */
class UserInfoRepository(private val liveData: Observable<UserInfoEntity>) {
    private val queryBalanceService: IQueryBalanceService? =
        ARouter.getInstance().navigation(IQueryBalanceService::class.java)

    /**
     * Lazy, so the shared UserRepository database is only touched when a method first reads or
     * writes the user table.
     */
    val database: UserDatabase by lazy {
        UserRepository.instance.database
    }

    /**
     * One dialog instance is reused by every call, which is why showDeleteTips dismisses it before
     * showing it again.
     */
    private val deleteDialog: TextTipsDialog by lazy { TextTipsDialog.newInstance() }

    /**
     * Shows the account-deleted tip over the current BaseActivity; any Throwable, such as a
     * missing activity or an illegal fragment state, is swallowed so login handling continues.
     */
    private fun showDeleteTips() {
        try {
            // Showing a fragment that is already added would throw, so the earlier copy is
            // dismissed first.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.content = "该账号已注销，如有疑问请联系客服qq：10000001"
            deleteDialog.show(
                BaseActivity.activity.supportFragmentManager,
                "shoesAddition"
            )
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Signs in as a guest through a synchronous request keyed by udi; returns true only when a
     * response arrives and parses into an entity, and false when either is null. A malformed
     * stored invitationCode makes JSONObject throw out of this method.
     */
    private fun initTourist(): Boolean {
        val response = kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.tempLoginUrl
            synch = true
            data = mapOf("udi" to Constants.appSettings.udi)
        }
        response?.let {
            val userInfoEntity =
                parseResponse(it, UserInfoEntity::class.java)
            userInfoEntity?.let { entity ->
                entity.member = 0
                entity.online = 1
                MineService.saveUserInfo(entity)
                // Clearing before inserting keeps a single row, so userDao.getUser always reads
                // the current account.
                database.userDao.deleteAll()
                database.userDao.insert(entity)
                liveData.post(entity)
                LiveDataHolder.instance.setLoggedIn(false)
                UserLiveData.instance.postValue(0)
                // refreshRWXI gates the invitation reward, so the reward is submitted at most once
                // per flag set.
                val refreshRWXI = prefs(Kue.context).getBoolean(
                    "refreshRWXI",
                    false
                )

                val invitationCode =
                    prefs(Kue.context).getString("invitationCode", "")
                // invitationCode is stored as a JSON string such as {"invitationCode":"ABC"}; an
                // empty or missing value falls through to the else branch.
                if (!invitationCode.isNullOrEmpty())
                    invitationCode.let {
                        val jo = JSONObject(it)
                        // The flag is cleared before the coroutine starts, so a second sign-in
                        // during the request does not submit the code again.
                        if (refreshRWXI) {
                            val edit = prefs(
                                Kue.context
                            ).edit()
                            edit.putBoolean(
                                "refreshRWXI",
                                false
                            )
                            edit.apply()
                            // postRewardWXInvitation makes a synchronous request, so it runs in a
                            // coroutine instead of blocking this sign-in.
                            GlobalScope.launch {
                                val result = postRewardWXInvitation(jo)
                                result?.let {
                                    // Only errorCode 0 counts as a granted reward; it refreshes
                                    // the coin data and sets refreshFlags, while any other result
                                    // is only logged.
                                    if (it.errorCode != null && it.errorCode == 0) {
                                        CoinInfoLiveData.instance.refresh()
                                        val edit = prefs(
                                            Kue.context
                                        ).edit()
                                        edit.putBoolean(
                                            "refreshFlags",
                                            true
                                        )
                                        edit.apply()
                                    }
                                    Timber.tag("initTourist")
                                        .d(
                                            "获取返回参数:" +
                                                    it.errorCode +
                                                    " & " +
                                                    it.errorMessage
                                        )
                                }
                            }
                        }
                    }
                else {
                    // With no stored invitation code, the flag is reset so that a later code is
                    // not paired with a stale true value.
                    val edit = prefs(
                        Kue.context
                    ).edit()
                    edit.putBoolean(
                        "refreshRWXI",
                        false
                    )
                    edit.apply()
                }

                return true
            }
        }
        return false
    }


    /**
     * Public entry point for callers that need the true or false result of a guest sign-in.
     */
    fun retryInitTourist(): Boolean {
        return initTourist()
    }

    /**
     * LoginLiveData moves to 0 when the request starts, 1 on success and 2 on any failure; the
     * success and server-side failures are posted later by sendToServer.
     */
    fun loginByWechat(code: String) {
        // The non-null assertion throws if the built URL cannot be parsed, for example when the
        // code contains characters that break the query.
        val httpBuilder: HttpUrl.Builder = HttpUrl.parse(
            ApiEndpoints.wxAccessTokenUrl + "?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code"
        )!!.newBuilder()

        // A new client is built on every call, so no connection pool is shared with other
        // requests.
        val client = OkHttpClient() // 创建OkHttpClient对象
        val request: Request = Request.Builder()
            .url(httpBuilder.build())
            .get()
            .build()


        val call = client.newCall(request)
        LoginLiveData.instance.postValue(0)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("loginByWechat", e.message.toString())
                ToastUtils.showToast("登录失败，请求微信错误")
                LoginLiveData.instance.postValue(2)
            }

            // Runs on an OkHttp worker thread, which is why results are posted rather than set.
            // getString throws when a key is missing, as in a WeChat error reply, and that case
            // lands in the parse-failure branch.
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        val result = response.body()?.string()
                        val json = JSONObject(result)
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                            ToastUtils.showToast("登录失败，微信openId或accessToken为null")
                            LoginLiveData.instance.postValue(2)
                        } else {
                            // sendToServer only starts an asynchronous request, so the WeChat
                            // credentials are stored right after it is dispatched, before the
                            // server has replied.
                            sendToServer(openId, accessToken)
                            Constants.appSettings.openId = openId
                            Constants.appSettings.accessToken = accessToken
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast("登录失败，微信数据解析失败")
                    LoginLiveData.instance.postValue(2)
                }
            }
        })
    }

    /**
     * Each call returns a new LiveData that receives the parsed user, or null when the request
     * fails, so observers must handle null.
     */
    fun getUserInfo(): LiveData<UserInfoEntity> {
        val liveData = MutableLiveData<UserInfoEntity>()
        kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.userUrl
            onSuccess {
                liveData.postValue(parseResponse(it, UserInfoEntity::class.java))
            }
            onError {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    /**
     * Guest sign-in happens only when no user row exists; any error, including database access, is
     * printed and ignored.
     */
    fun initTouristIfMissing() {
        try {
            if (database.userDao.getUser() == null) {
                this.initTourist()
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }

    /**
     * Server codes are handled in order: 1000 means a phone must be bound first, any other
     * non-zero code is a failure, and 0 parses the user.
     */
    fun sendToServer(openId: String, accessToken: String) {
        kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.wxLoginUrl
            data = mapOf(
                "open_id" to openId,
                "access_token" to accessToken,
                "udi" to Constants.appSettings.udi
            )
            onSuccess {
                //1000：需要绑定手机号
                if (responseCode(it) == 1000) {
                    // An empty entity carrying only need_bind_phone = true is sent to observers,
                    // and the user stays logged out.
                    val userInfoEntity = UserInfoEntity("", "", "")
                    userInfoEntity.need_bind_phone = true
                    liveData.post(userInfoEntity)
                    LiveDataHolder.instance.setLoggedIn(false)
                    ToastUtils.showToast("登录失败，" + responseMessage(it))
                    LoginLiveData.instance.postValue(2)
                } else if (responseCode(it) != 0) {
                    ToastUtils.showToast("登录失败，" + responseMessage(it))
                    LoginLiveData.instance.postValue(2)
                }else {

                    try {
                        val userInfoEntity =
                            parseResponse(it, UserInfoEntity::class.java)
                        // An account flagged deleted is neither stored nor posted; only the
                        // failure state and the tip are shown.
                        if (userInfoEntity.deleted == 1) {
                            LoginLiveData.instance.postValue(2)
                            showDeleteTips()
                        } else {
                            // online 1 and member 1 mark a full member, as opposed to the member 0
                            // written for guests.
                            userInfoEntity.online = 1
                            userInfoEntity.member = 1
                            MineService.saveUserInfo(userInfoEntity)
                            // need_bind_phone is cleared after MineService.saveUserInfo has
                            // already run, but before the database row and the posted entity use
                            // it.
                            userInfoEntity.need_bind_phone = false
                            database.userDao.deleteAll()
                            database.userDao.insert(userInfoEntity)
                            LiveDataHolder.instance.setLoggedIn(true)
                            liveData.post(userInfoEntity)
                            UserLiveData.instance.postValue(0)
                            LoginLiveData.instance.postValue(1)
                            ToastUtils.showToast("登录成功")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast("登录失败，数据解析失败")
                        LoginLiveData.instance.postValue(2)

                    }
                }

            }
            onError {
                ToastUtils.showToast("登录失败，服务器异常")
                LoginLiveData.instance.postValue(2)
            }
        }
    }

    /**
     * Submits the invitation code found under the invitationCode key. Returns null when the key is
     * absent, the code is empty, no response arrives or any exception is thrown; otherwise it
     * returns the parsed entity whatever its errorCode.
     */
    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? {
        //获取邀请码
        //提交邀请码
        try {
            if (rwxi.has("invitationCode")) {
                val invitationCode = rwxi.getString("invitationCode")
                if (invitationCode.isNotEmpty()) {
                    Timber.tag("postRewardWXInvitation")
                        .d("用户填写别人的邀请码完成任务:$invitationCode")
                    val response = kueRequest(Kue.context).request {
                        url = ApiEndpoints.instance.invitationOtherUserUrl
                        synch = true
                        data = mapOf(
                            "ver" to Constants.appSettings.version,
                            "qid" to Constants.appSettings.qid,
                            "invitation_code" to invitationCode
                        )
                    }
                    Timber.tag("postRewardWXInvitation").d(response?.data)
                    return response?.let {
                        parseResponse(it, BaseEntity::class.java)
                    }

                }
            }
        } catch (e: Exception) {
            Timber.tag("postRewardWXInvitation").e(e)
        }
        return null
    }


    /**
     * Binds a phone through a synchronous request; the phone is recorded in appSettings only when
     * errorCode is 0, and the entity, or null when no response arrives, is returned for the caller
     * to check.
     */
    fun bindPhoneNumber(phoneNumber: String, code: String): BaseEntity? {
        val response = kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.bindPhoneUrl
            synch = true
            data = mapOf(
                "udi" to Constants.appSettings.udi,
                "phone" to phoneNumber,
                "code" to code
            )
        }
        val baseEntity = response?.let { parseResponse(it, BaseEntity::class.java) }
        if (baseEntity?.errorCode != null && baseEntity.errorCode == 0) Constants.appSettings.phone =
            phoneNumber
        return baseEntity
    }

    /** A phone is bound to the signed-in user (MineService.saveUserInfo) or was bound by bindPhoneNumber. */
    fun isPhoneBound(): Boolean {
        return Constants.getBingPhone().isNotEmpty() || Constants.appSettings.phone.isNotEmpty()
    }

    /**
     * Uses the same code exchange as loginByWechat, but reports to WxBindStateLiveData instead of
     * LoginLiveData and forwards type to the server.
     */
    fun bindWechat(code: String, type: String) {
        val httpBuilder: HttpUrl.Builder = HttpUrl.parse(
            ApiEndpoints.wxAccessTokenUrl + "?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code"
        )!!.newBuilder()

        val client = OkHttpClient() // 创建OkHttpClient对象
        val request: Request = Request.Builder()
            .url(httpBuilder.build())
            .get()
            .build()


        val call = client.newCall(request)
        call.enqueue(object : Callback {
            // A network failure before the token exchange completes is reported as a bind failure
            // with errorCode -1.
            override fun onFailure(call: Call, e: IOException) { postBindFailure("绑定失败，请求微信错误") }
            override fun onResponse(call: Call, response: Response) {
                try {
                    if (response.body() != null) {
                        val result = response.body()?.string()
                        val json = JSONObject(result)
                        val openId = json.getString("openid")
                        val accessToken = json.getString("access_token")
                        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                            postBindFailure("绑定失败，微信openId或accessToken为null")
                        } else {
                            // sendToServerForBind is synchronous, so it blocks this OkHttp
                            // callback thread until the server answers.
                            sendToServerForBind(openId, accessToken, type)
                            Constants.appSettings.openId = openId
                            Constants.appSettings.accessToken = accessToken
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postBindFailure("绑定失败，微信数据解析失败")
                }
            }
        })
    }

    /**
     * Local failures reach WxBindStateLiveData as a UserInfoEntity with errorCode -1 and the given
     * message, the same type the server result is posted as.
     */
    private fun postBindFailure(message: String) {
        WxBindStateLiveData.instance.postValue(UserInfoEntity().apply { errorCode = -1; errorMessage = message })
    }

    /**
     * No callbacks are attached, so delivery failures and server errors for the verification code
     * are not reported to the caller.
     */
    fun sendCode(phoneNumber: String) {
        kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.sendCodeCheckUrl
            data = mapOf("phone" to phoneNumber)

        }
    }

    /**
     * Phone login: a failure posts an empty entity, a deleted account shows the tip and posts
     * nothing to liveData, and a success stores the user and posts it.
     */
    fun phoneLogin(phoneNumber: String, safeCode: String) {
        kueRequest(Kue.context).request {

            url = ApiEndpoints.instance.phoneLoginUrl
            data = mapOf(
                "phone" to phoneNumber, "code" to safeCode,
                "udi" to Constants.appSettings.udi
            )
            onSuccess { response ->

                try {
                    var userInfoEntity: UserInfoEntity?
                    if (responseCode(response) == null || responseCode(response) != 0) {
                        userInfoEntity = UserInfoEntity()
                        EventTracker.instance.track(
                            "user_action", listOf(
                                "null",
                                "Login_phone_fail",
                                "null",
                                "null"
                            )
                        )
                        ToastUtils.showToast("登录失败，" + responseMessage(response))

                    } else {
                        userInfoEntity =
                            parseResponse(response, UserInfoEntity::class.java)
                        if (userInfoEntity.deleted == 1) {
                            PhoneLoginFailLiveData.instance.postValue(true)
                            showDeleteTips()
                            // Returning here skips the errorCode copy and the posts below, so for
                            // a deleted account liveData keeps its previous value.
                            return@onSuccess
                        } else {
                            userInfoEntity.member = 1
                            userInfoEntity.online = 1
                            // Clearing before inserting keeps a single local row, as in the other
                            // sign-in paths.
                            database.userDao.deleteAll()
                            database.userDao.insert(userInfoEntity)
                            MineService.saveUserInfo(userInfoEntity)
                            // Registers the sign-in with analytics under the user id.
                            MobclickAgent.onProfileSignIn(userInfoEntity.id.toString())
                            EventTracker.instance.track(
                                "user_action", listOf(
                                    "null",
                                    "Login_phone_success",
                                    "null",
                                    "null"
                                )
                            )
                            ToastUtils.showToast("登录成功")
                        }

                    }
                    // The server code and message are copied onto the entity for both outcomes, so
                    // observers can tell them apart; a reply with code 5 posts an empty entity
                    // with errorCode 5, and setLoggedIn is not called.
                    userInfoEntity.errorCode = responseCode(response)
                    userInfoEntity.errorMessage = responseMessage(response)
                    liveData.post(userInfoEntity)
                    UserLiveData.instance.postValue(0)
                    if (userInfoEntity.errorCode == 0) LiveDataHolder.instance.setLoggedIn(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Network errors only print and show a toast; neither liveData nor
            // PhoneLoginFailLiveData is posted.
            onError {
                it.printStackTrace()
                ToastUtils.showToast("登录失败，网络错误")
            }
        }
    }

    /**
     * Sends the WeChat credentials and type to the bind endpoint synchronously and returns the
     * parsed entity, typed as its BaseEntity supertype, or null when no response arrives.
     */
    fun sendToServerForBind(openId: String, accessToken: String, type: String): BaseEntity? {
        val response = kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.bindWxUrl
            synch = true
            data = mapOf(
                "udi" to Constants.appSettings.udi,
                "open_id" to openId,
                "access_token" to accessToken,
                "type" to type
            )
        }
        val baseEntity = response?.let { parseResponse(it, UserInfoEntity::class.java) }
        // wxOpenId is stored only when errorCode is 0.
        if (baseEntity?.errorCode != null && baseEntity.errorCode == 0) Constants.appSettings.wxOpenId =
            openId
        // Any parsed entity is posted, including non-zero codes, so observers must check
        // errorCode; only a missing response becomes the local -1 failure.
        if (baseEntity != null) WxBindStateLiveData.instance.postValue(baseEntity) else postBindFailure("绑定失败，服务器异常")

        return baseEntity
    }

    /**
     * Deletes the account on the server, then stores the returned entity as a guest with member 0,
     * isDelete true and a logged-out state. It runs the same invitation reward check as
     * initTourist, and JSON parse errors are not caught here.
     */
    fun userDelete() {
        kueRequest(Kue.context).request {
            url = ApiEndpoints.instance.userDeleteUrl
            onSuccess {
                val userInfoEntity =
                    parseResponse(it, UserInfoEntity::class.java)
                userInfoEntity.member = 0
                userInfoEntity.online = 1
                userInfoEntity.isDelete = true
                MineService.saveUserInfo(userInfoEntity)
                database.userDao.deleteAll()
                database.userDao.insert(userInfoEntity)
                LiveDataHolder.instance.setLoggedIn(false)
                liveData.post(userInfoEntity)
                UserLiveData.instance.postValue(0)
                val refreshRWXI =
                    prefs(Kue.context).getBoolean(
                        "refreshRWXI",
                        false
                    )
                val invitationCode =
                    prefs(Kue.context).getString("invitationCode", "")
                if (!invitationCode.isNullOrEmpty())
                    invitationCode.let {
                        val jo = JSONObject(it)

                        if (refreshRWXI) {
                            val edit = prefs(
                                Kue.context
                            ).edit()
                            edit.putBoolean(
                                "refreshRWXI",
                                false
                            )
                            edit.apply()
                            // The reward request is synchronous, so it runs in a coroutine outside
                            // this callback.
                            GlobalScope.launch {
                                val result = postRewardWXInvitation(jo)
                                result?.let {
                                    if (it.errorCode != null && it.errorCode == 0){
                                        CoinInfoLiveData.instance.refresh()
                                        val edit = prefs(
                                            Kue.context
                                        ).edit()
                                        edit.putBoolean(
                                            "refreshFlags",
                                            true
                                        )
                                        edit.apply()
                                    }
                                    Timber.tag("userDelete")
                                        .d(
                                            "获取返回参数:" + it.errorCode + " & " + it.errorMessage
                                        )
                                }
                            }
                        }
                    }
                else {
                    val edit = prefs(
                        Kue.context
                    ).edit()
                    edit.putBoolean(
                        "refreshRWXI",
                        false
                    )
                    edit.apply()
                }

            }
        }
    }

    /**
     * Fetches the contact text synchronously; when the code is 0 it returns the string under
     * "data", and otherwise it returns a fixed fallback text.
     */
    fun getContactQQ(): String {
        val response = kueRequest(Kue.context).execute {
            url = ApiEndpoints.instance.contactQqUrl
            synch = true
        }
        // A null response makes the let yield null, which is not equal to 0, so the fallback is
        // used; in the true branch response is therefore non-null.
        return if (response?.let { responseCode(it) } == 0) {
            val jsonObject = JSONObject(response!!.data)
            jsonObject.getString("data")
        } else {
            "加qq:10000002"
        }
    }

    /**
     * Reverts a member to a guest in the background; a missing row or a row with member other than
     * 1 ends it with no change.
     */
    fun logOutToTourist() {
        GlobalScope.launch {
            try {
                val entity = database.userDao.getUser()

                if (entity == null || entity.member != 1) return@launch

                // The stored uid is switched to touristId first, so if initTourist then returns
                // false, an outcome that is not checked, the row keeps the guest id.
                database.userDao.updateUid(Constants.appSettings.touristId)

                initTourist()

            } catch (ignore: Throwable) {
                ignore.printStackTrace()
            }
        }

    }
}
