/*
 * Routes of the app-server stand-in (see BackendServer): the app's api/common/... endpoints,
 * WeChat's sns/oauth2/access_token, the device-registration paths and the report paths.
 */
package backend

import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object Routes {
    private const val INVALID_TOKEN = 10000
    private const val BIND_PHONE_FIRST = 1000
    private const val FAILED = 1

    private val common: Map<String, (BackendStore, Call) -> Reply> = mapOf(
        "login/temp" to ::touristLogin,
        "refresh" to ::refresh,
        "user" to authed { _, _, user -> Reply.ok(userJson(user)) },
        "check/send_code_check" to ::sendCode,
        "login/phone" to ::phoneLogin,
        "login/wx" to ::wxLogin,
        "bind/phone" to authed(::bindPhone),
        "bind/wx" to authed(::bindWx),
        "user/delete" to ::deleteUser,
        "getContactQQ" to { store, _ -> Reply.ok("加qq:${store.contactQQ}") },
        "userInvitation/invitationOtherUser" to authed(::useInvitation),
        "upload" to authed(::upload),
        "user/feedback/add" to authed(::addFeedback),
        "user/feedback/list" to authed { store, _, user ->
            val list = store.feedback().filter { it.userId == user.id }.map {
                mapOf("id" to it.id, "content" to it.content, "contact_way" to it.contactWay,
                    "url" to it.url, "create_time" to time(it.time))
            }
            Reply.ok(mapOf("list" to list, "total" to list.size))
        },
        "coin/info" to authed { store, _, user ->
            Reply.ok(mapOf("coin" to user.coin, "coin_rmb" to store.coinRmb(user.coin)))
        },
        "push/cid_upload" to ::savePushIds,
        "default/app_config" to { store, _ ->
            Reply.ok(mapOf("kaiping" to mapOf("delay" to store.splashDelayMs), "laji" to store.junkSizeText))
        },
        "ad_action/strategy" to ::adStrategy,
        "jinpin" to { store, call ->
            Reply.ok(mapOf("ver" to call.param("ver"), "qid" to call.param("qid"), "packages" to store.competitorPackages))
        },
        "sys_notify/get_list" to authed { store, _, user -> Reply.ok(store.noticesFor(user.id).map(::noticeJson)) },
        "sys_notify/read_notify" to authed { store, call, user ->
            val id = call.param("id").toIntOrNull()
            val showId = call.param("show_id").toIntOrNull()
            if (id != null && showId != null && store.markNoticeRead(user.id, id, showId)) Reply.ok()
            else Reply.error(FAILED, "通知不存在")
        }
    )

    fun route(store: BackendStore, call: Call): Reply {
        val path = call.path
        common[path.removePrefix("/api/common/").takeIf { path.startsWith("/api/common/") } ?: ""]
            ?.let { return it(store, call) }
        return when {
            path == "/sns/oauth2/access_token" -> wxAccessToken(store, call)
            path.startsWith("/uploads/") -> download(store, path)
            path.endsWith("/get_channel_no") -> channelNo(store, call)
            path.endsWith("/save_device") || path.endsWith("/save_device_v3") ||
                path.endsWith("/regist_device_v3") || path.endsWith("/action/register") -> saveDevice(store, call)
            path.endsWith("/action/start_app") || path.endsWith("/action/stay") ||
                path.endsWith("/backhaul/info/v2") || path.contains("/report") -> report(store, call)
            else -> Reply.notFound()
        }
    }

    // ---- sessions ----
    private fun sessionHeaders(session: BackendStore.Session, user: BackendStore.User, expired: Boolean = false) = mapOf(
        "Authorization" to "Bearer ${session.token}",
        "TokenExpTime" to session.expiresAt.toString(),
        "TokenIsReal" to if (user.isReal) "1" else "0",
        "TokenIsExp" to if (expired) "1" else "0"
    )

    /** Runs [block] for the caller's user; otherwise error 10000 (an expired-for-good token also gets TokenIsExp: 1). */
    private fun authed(block: (BackendStore, Call, BackendStore.User) -> Reply): (BackendStore, Call) -> Reply = { store, call ->
        when (val auth = store.authenticate(call.bearer)) {
            is BackendStore.Auth.Active -> block(store, call, auth.user)
            is BackendStore.Auth.Dead ->
                Reply.error(INVALID_TOKEN, "登录已过期").withHeaders(sessionHeaders(auth.session, auth.user, expired = true))
            is BackendStore.Auth.Expired -> Reply.error(INVALID_TOKEN, "token已过期")
            BackendStore.Auth.Missing -> Reply.error(INVALID_TOKEN, "token无效")
        }
    }

    private fun loggedIn(store: BackendStore, user: BackendStore.User, udi: String): Reply {
        val session = store.issueToken(user, udi)
        return Reply.ok(userJson(user, session.token)).withHeaders(sessionHeaders(session, user))
    }

    private fun touristLogin(store: BackendStore, call: Call): Reply {
        val udi = call.param("udi")
        if (udi.isEmpty()) return Reply.error(FAILED, "缺少设备号")
        return loggedIn(store, store.touristFor(udi), udi)
    }

    /** A live or recently expired token gets a new one; a deleted account falls back to the device's tourist (logout 1). */
    private fun refresh(store: BackendStore, call: Call): Reply {
        val (session, user) = when (val auth = store.authenticate(call.bearer)) {
            is BackendStore.Auth.Active -> auth.session to auth.user
            is BackendStore.Auth.Expired -> auth.session to auth.user
            is BackendStore.Auth.Dead ->
                return Reply.error(INVALID_TOKEN, "登录已过期").withHeaders(sessionHeaders(auth.session, auth.user, expired = true))
            BackendStore.Auth.Missing -> return Reply.error(INVALID_TOKEN, "token无效")
        }
        val loggedOut = user.deleted
        val next = if (loggedOut) store.touristFor(session.udi) else user
        val newSession = store.issueToken(next, session.udi)
        return Reply.ok(mapOf("token" to newSession.token, "logout" to if (loggedOut) 1 else 0,
            "user" to userJson(next, newSession.token))).withHeaders(sessionHeaders(newSession, next))
    }

    private fun deleteUser(store: BackendStore, call: Call): Reply = authed { _, _, user ->
        val session = store.authenticate(call.bearer).let { (it as BackendStore.Auth.Active).session }
        user.deleted = true
        store.endSessionsOf(user.id)
        loggedIn(store, store.touristFor(session.udi), session.udi)
    }(store, call)

    // ---- phone and WeChat ----
    private fun validPhone(phone: String) = phone.length == 11 && phone.all { it.isDigit() } && phone.startsWith("1")

    private fun sendCode(store: BackendStore, call: Call): Reply {
        val phone = call.param("phone")
        if (!validPhone(phone)) return Reply.error(FAILED, "手机号格式不正确")
        store.sendSmsCode(phone)
        return Reply.ok(mapOf("expire_in" to store.smsCodeLifetimeMs / 1000))
    }

    private fun phoneLogin(store: BackendStore, call: Call): Reply {
        val phone = call.param("phone")
        if (!validPhone(phone)) return Reply.error(FAILED, "手机号格式不正确")
        if (!store.useSmsCode(phone, call.param("code"))) return Reply.error(FAILED, "验证码错误")
        val existing = store.userByPhone(phone)
        if (existing != null && existing.deleted) return Reply.ok(userJson(existing))
        val user = existing ?: store.newUser(call.param("udi"), isReal = true).also {
            it.phone = phone
            it.nickName = "用户" + phone.takeLast(4)
        }
        return loggedIn(store, user, call.param("udi"))
    }

    private fun wxLogin(store: BackendStore, call: Call): Reply {
        val openId = call.param("open_id")
        if (!store.wxTokenValid(openId, call.param("access_token"))) return Reply.error(FAILED, "微信授权无效")
        val user = store.users().lastOrNull { it.wxOpenId == openId }
            ?: return Reply.error(BIND_PHONE_FIRST, "请先绑定手机号")
        if (user.deleted) return Reply.ok(userJson(user))
        return loggedIn(store, user, call.param("udi"))
    }

    private fun bindPhone(store: BackendStore, call: Call, user: BackendStore.User): Reply {
        val phone = call.param("phone")
        if (!validPhone(phone)) return Reply.error(FAILED, "手机号格式不正确")
        if (!store.useSmsCode(phone, call.param("code"))) return Reply.error(FAILED, "验证码错误")
        val owner = store.userByPhone(phone)
        if (owner != null && owner.id != user.id && !owner.deleted) return Reply.error(FAILED, "该手机号已绑定其他账号")
        user.phone = phone
        user.isReal = true
        return Reply.ok(userJson(user))
    }

    private fun bindWx(store: BackendStore, call: Call, user: BackendStore.User): Reply {
        val openId = call.param("open_id")
        if (!store.wxTokenValid(openId, call.param("access_token"))) return Reply.error(FAILED, "微信授权无效")
        val owner = store.userByOpenId(openId)
        if (owner != null && owner.id != user.id) return Reply.error(FAILED, "该微信已绑定其他账号")
        user.wxOpenId = openId
        return Reply.ok(userJson(user))
    }

    /** WeChat's code exchange: a code "wx-<openid>" gives that openid. */
    private fun wxAccessToken(store: BackendStore, call: Call): Reply {
        // Only grant_type and code are read here; appid and secret are ignored. WeChat's real
        // endpoint rejects a request whose appid and secret are missing or do not match.
        if (call.param("grant_type") != "authorization_code") return Reply.raw(mapOf("errcode" to 40002, "errmsg" to "invalid grant_type"))
        val (openId, accessToken) = store.exchangeWxCode(call.param("code"))
            ?: return Reply.raw(mapOf("errcode" to 40029, "errmsg" to "invalid code"))
        // The expires_in value of 7200 is only reported to the caller. BackendStore.wxTokenValid
        // never applies it, unlike WeChat, where the access token stops working after that many
        // seconds. The refresh_token is just the access token reversed, and no route here accepts
        // it.
        return Reply.raw(mapOf("access_token" to accessToken, "expires_in" to 7200, "refresh_token" to accessToken.reversed(),
            "openid" to openId, "scope" to "snsapi_userinfo"))
    }

    private fun useInvitation(store: BackendStore, call: Call, user: BackendStore.User): Reply {
        val inviter = store.userByInvitationCode(call.param("invitation_code"))
            ?: return Reply.error(FAILED, "邀请码无效")
        if (inviter.id == user.id) return Reply.error(FAILED, "不能填写自己的邀请码")
        synchronized(store) {
            if (user.invitedBy != 0) return Reply.error(FAILED, "已填写过邀请码")
            user.invitedBy = inviter.id
            user.coin += store.invitationReward
            inviter.coin += store.invitationReward
        }
        return Reply.ok(mapOf("coin" to user.coin))
    }

    // ---- uploads, feedback, reports ----
    private fun upload(store: BackendStore, call: Call, user: BackendStore.User): Reply {
        val file = call.files["file"] ?: call.files.values.firstOrNull() ?: return Reply.error(FAILED, "没有文件")
        val stored = store.addUpload(file, user.id)
        return Reply.ok(BackendServer.baseUrl + "uploads/${stored.id}/" + URLEncoder.encode(stored.name, "UTF-8"))
    }

    private fun download(store: BackendStore, path: String): Reply {
        val id = path.removePrefix("/uploads/").substringBefore('/').toIntOrNull()
        val upload = id?.let { store.upload(it) } ?: return Reply.notFound()
        if (URLDecoder.decode(path.substringAfter("/uploads/$id/"), "UTF-8") != upload.name) return Reply.notFound()
        return Reply(bytes = upload.bytes, contentType = upload.type)
    }

    private fun addFeedback(store: BackendStore, call: Call, user: BackendStore.User): Reply {
        val content = call.param("content")
        if (content.isEmpty()) return Reply.error(FAILED, "反馈内容不能为空")
        val item = store.addFeedback(user.id, content, call.param("contact_way"), call.param("url"))
        return Reply.ok(mapOf("id" to item.id))
    }

    private fun savePushIds(store: BackendStore, call: Call): Reply {
        val udi = call.param("udi")
        if (udi.isEmpty()) return Reply.error(FAILED, "缺少设备号")
        store.savePushIds(udi, call.params.filterKeys { it != "udi" }.filterValues { it.isNotEmpty() })
        return Reply.ok()
    }

    private fun report(store: BackendStore, call: Call): Reply {
        val userId = (store.authenticate(call.bearer) as? BackendStore.Auth.Active)?.user?.id ?: 0
        store.addReport(call.path, userId, call.params)
        return Reply.ok()
    }

    // ---- device registration ----
    private fun channelNo(store: BackendStore, call: Call): Reply {
        val udi = call.param("udi").ifEmpty { call.header("udi") }
        return Reply.ok(mapOf("channel_no" to (store.device(udi)?.channel ?: "")))
    }

    private fun saveDevice(store: BackendStore, call: Call): Reply {
        val udi = call.param("udi").ifEmpty { java.util.UUID.randomUUID().toString() }
        val device = store.saveDevice(udi, call.param("channel").ifEmpty { call.param("qid") }, call.params)
        return Reply.ok(mapOf("udi" to device.udi, "channel_no" to device.channel, "create_time" to device.createTime.toString()))
    }

    // ---- ads and notices ----
    private fun adStrategy(store: BackendStore, call: Call): Reply {
        val count = call.param("cnt").toIntOrNull() ?: return Reply.error(FAILED, "cnt无效")
        val tiers = store.adStrategies[call.param("sence")] ?: store.adStrategies["default"]
            ?: return Reply.error(FAILED, "该场景没有广告策略")
        val tier = tiers.getOrNull(count - 1) ?: return Reply.error(FAILED, "该场景没有更多广告策略")
        return Reply.ok(mapOf("list" to tier.map { (name, times, rate) -> mapOf("name" to name, "times" to times, "rate" to rate) },
            "version" to store.adStrategyVersion))
    }

    private fun noticeJson(n: BackendStore.Notice) = mapOf(
        "background_img" to n.backgroundImg, "desc" to n.desc, "footer_icon" to n.footerIcon,
        "header_icon" to n.headerIcon, "id" to n.id, "show_end_time" to time(n.showEnd), "show_id" to n.showId,
        "show_start_time" to time(n.showStart), "subject" to n.subject, "h5_url" to n.h5Url
    )

    private fun userJson(user: BackendStore.User, token: String = "") = mapOf(
        "token" to token, "nick_name" to user.nickName, "avatar" to user.avatar, "id" to user.id,
        "need_bind_phone" to (user.isReal && user.phone.isEmpty()), "phone" to user.phone, "wx" to user.wxOpenId,
        "invitation_code" to user.invitationCode, "is_real" to if (user.isReal) 1 else 0, "online" to 1,
        "balance" to user.coin.toFloat() / BackendServer.store.coinsPerYuan, "coin" to user.coin, "deleted" to if (user.deleted) 1 else 0
    )

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(ms))
}
