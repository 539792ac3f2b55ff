/*
 * State of the app-server stand-in (see BackendServer): users per device id, sessions, SMS codes,
 * WeChat sign-ins, uploads, feedback, notices, push client ids, device records and reports.
 */
package backend

import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit

class BackendStore {

    class User(
        val id: Int,
        val udi: String,
        var isReal: Boolean,
        var phone: String = "",
        var wxOpenId: String = "",
        var nickName: String = "",
        var avatar: String = "",
        val invitationCode: String = "",
        var coin: Int = 0,
        var deleted: Boolean = false,
        var invitedBy: Int = 0
    )

    class Session(val token: String, val userId: Int, val udi: String, val expiresAt: Long)

    class Upload(val id: Int, val name: String, val type: String, val bytes: ByteArray, val userId: Int)

    class Feedback(val id: Int, val userId: Int, val content: String, val contactWay: String, val url: String, val time: Long)

    class Report(val path: String, val userId: Int, val params: Map<String, String>, val time: Long)

    class Notice(
        val id: Int, val showId: Int, val subject: String, val desc: String, val h5Url: String,
        val headerIcon: String = "", val footerIcon: String = "", val backgroundImg: String = "",
        val showStart: Long, val showEnd: Long
    )

    /** A request as received: path, method and the bearer token it carried. */
    class Received(val path: String, val method: String, val token: String?)

    class Device(val udi: String, var channel: String, val createTime: Long, val fields: MutableMap<String, String>)

    /** Token life and the time after expiry during which common/refresh still accepts it. */
    var tokenLifetimeMs = TimeUnit.HOURS.toMillis(2)
    var refreshWindowMs = TimeUnit.DAYS.toMillis(7)
    var smsCodeLifetimeMs = TimeUnit.MINUTES.toMillis(5)

    /** Server settings that the app reads. */
    var contactQQ = "10000001"
    var coinsPerYuan = 10000
    var invitationReward = 1000
    var splashDelayMs = 3000
    var junkSizeText = "365MB"
    var competitorPackages = listOf("com.example.cleaner", "com.example.booster")
    /** Ad strategies per scene (and "default" for the others): one list of ads per request count. */
    val adStrategies: MutableMap<String, List<List<Triple<String, Int, Int>>>> = mutableMapOf(
        "default" to listOf(
            listOf(Triple("in_sjss_video", 6, 100)),
            listOf(Triple("in_sjss_chaping", 3, 100), Triple("in_sjss_dialog1", 1, 100))
        )
    )
    var adStrategyVersion = "1.0.1"

    private val random = SecureRandom()
    private var clockOffset = 0L
    private var nextUserId = 1001
    private var nextId = 1
    private val users = ArrayList<User>()
    private val touristOfDevice = HashMap<String, Int>()
    private val sessions = HashMap<String, Session>()
    private val smsCodes = HashMap<String, Pair<String, Long>>()
    private val wxAccessTokens = HashMap<String, String>()
    private val uploads = ArrayList<Upload>()
    private val feedback = ArrayList<Feedback>()
    private val reports = ArrayList<Report>()
    private val notices = ArrayList<Notice>()
    private val noticesRead = HashSet<Pair<Int, Int>>()
    private val pushIds = HashMap<String, MutableMap<String, String>>()
    private val devices = HashMap<String, Device>()
    private val received = ArrayList<Received>()

    @Synchronized fun now(): Long = System.currentTimeMillis() + clockOffset

    /** Moves the server's clock forward (tokens and codes expire by it). */
    @Synchronized fun advanceClock(ms: Long) {
        clockOffset += ms
    }

    // ---- snapshots ----
    @Synchronized fun users(): List<User> = ArrayList(users)
    @Synchronized fun feedback(): List<Feedback> = ArrayList(feedback)
    @Synchronized fun uploads(): List<Upload> = ArrayList(uploads)
    @Synchronized fun reports(): List<Report> = ArrayList(reports)
    @Synchronized fun devices(): List<Device> = ArrayList(devices.values)
    @Synchronized fun pushClientIds(): Map<String, Map<String, String>> = pushIds.mapValues { HashMap(it.value) }
    @Synchronized fun received(): List<Received> = ArrayList(received)
    @Synchronized fun logRequest(path: String, method: String, token: String?) {
        received.add(Received(path, method, token))
    }
    @Synchronized fun lastSmsCode(phone: String): String? = smsCodes[phone]?.first
    @Synchronized fun user(id: Int): User? = users.firstOrNull { it.id == id }

    // ---- users and sessions ----
    @Synchronized fun touristFor(udi: String): User {
        touristOfDevice[udi]?.let { id -> user(id)?.takeIf { !it.deleted && !it.isReal }?.let { return it } }
        val user = newUser(udi, isReal = false)
        user.nickName = "游客${user.id}"
        touristOfDevice[udi] = user.id
        return user
    }

    @Synchronized fun newUser(udi: String, isReal: Boolean): User {
        val id = nextUserId++
        val user = User(id, udi, isReal, invitationCode = randomCode(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"))
        users.add(user)
        return user
    }

    @Synchronized fun issueToken(user: User, udi: String): Session {
        val token = randomCode(32, "abcdefghijklmnopqrstuvwxyz0123456789")
        val session = Session(token, user.id, udi, now() + tokenLifetimeMs)
        sessions[token] = session
        return session
    }

    sealed class Auth {
        object Missing : Auth()
        class Active(val session: Session, val user: User) : Auth()
        /** Past its expiry but inside the refresh window. */
        class Expired(val session: Session, val user: User) : Auth()
        /** Past the refresh window: only a new session helps. */
        class Dead(val session: Session, val user: User) : Auth()
    }

    @Synchronized fun authenticate(token: String?): Auth {
        val session = token?.let { sessions[it] } ?: return Auth.Missing
        val user = user(session.userId) ?: return Auth.Missing
        val now = now()
        return when {
            now < session.expiresAt -> Auth.Active(session, user)
            now < session.expiresAt + refreshWindowMs -> Auth.Expired(session, user)
            else -> Auth.Dead(session, user)
        }
    }

    @Synchronized fun endSessionsOf(userId: Int) {
        sessions.values.removeAll { it.userId == userId }
    }

    @Synchronized fun userByPhone(phone: String): User? = users.lastOrNull { it.phone == phone && it.isReal }
    @Synchronized fun userByOpenId(openId: String): User? = users.lastOrNull { it.wxOpenId == openId && !it.deleted }
    @Synchronized fun userByInvitationCode(code: String): User? = users.firstOrNull { it.invitationCode == code && !it.deleted }

    // ---- SMS codes ----
    @Synchronized fun sendSmsCode(phone: String): String {
        val code = randomCode(4, "0123456789")
        smsCodes[phone] = code to now() + smsCodeLifetimeMs
        return code
    }

    /** A code is good once, until it expires. */
    @Synchronized fun useSmsCode(phone: String, code: String): Boolean {
        val (expected, until) = smsCodes[phone] ?: return false
        if (expected != code || now() > until) return false
        smsCodes.remove(phone)
        return true
    }

    // ---- WeChat's OAuth ----
    /**
     * A WeChat authorization code is "wx-<openid>" (what the WeChat-app stand-in hands out).
     * Returns the openid and a new access token, or null for a code of another form.
     */
    @Synchronized fun exchangeWxCode(code: String): Pair<String, String>? {
        // Any code of the form "wx-<openid>" is accepted here as often as it is sent and at any
        // time, and each exchange stores one more access token. WeChat's real authorization codes
        // can be exchanged only once and lapse about five minutes after they are issued.
        if (!code.startsWith("wx-") || code.length <= 3) return null
        val openId = code.removePrefix("wx-")
        val accessToken = randomCode(40, "abcdefghijklmnopqrstuvwxyz0123456789")
        wxAccessTokens[accessToken] = openId
        return openId to accessToken
    }

    /**
     * The check only looks up the token and compares openids, so an access token issued by
     * exchangeWxCode stays valid for the whole life of the store. WeChat's real access tokens
     * expire after the expires_in period of 7200 seconds.
     */
    @Synchronized fun wxTokenValid(openId: String, accessToken: String): Boolean = wxAccessTokens[accessToken] == openId

    // ---- stored things ----
    @Synchronized fun addUpload(upload: Upload, userId: Int): Upload {
        val stored = Upload(nextId++, upload.name, upload.type, upload.bytes, userId)
        uploads.add(stored)
        return stored
    }

    @Synchronized fun upload(id: Int): Upload? = uploads.firstOrNull { it.id == id }

    @Synchronized fun addFeedback(userId: Int, content: String, contactWay: String, url: String): Feedback {
        val item = Feedback(nextId++, userId, content, contactWay, url, now())
        feedback.add(item)
        return item
    }

    @Synchronized fun addReport(path: String, userId: Int, params: Map<String, String>): Report {
        val report = Report(path, userId, HashMap(params), now())
        reports.add(report)
        return report
    }

    @Synchronized fun savePushIds(udi: String, ids: Map<String, String>) {
        pushIds.getOrPut(udi) { HashMap() }.putAll(ids)
    }

    @Synchronized fun device(udi: String): Device? = devices[udi]

    @Synchronized fun saveDevice(udi: String, channel: String, fields: Map<String, String>): Device {
        val device = devices.getOrPut(udi) { Device(udi, channel, now(), HashMap()) }
        if (channel.isNotEmpty()) device.channel = channel
        device.fields.putAll(fields)
        return device
    }

    /** Adds a system notice shown between [showStart] and [showEnd] (server time). */
    @Synchronized fun addNotice(
        subject: String, desc: String, h5Url: String,
        showStart: Long = now(), showEnd: Long = now() + TimeUnit.DAYS.toMillis(7)
    ): Notice {
        val notice = Notice(nextId++, nextId++, subject, desc, h5Url, showStart = showStart, showEnd = showEnd)
        notices.add(notice)
        return notice
    }

    @Synchronized fun noticesFor(userId: Int): List<Notice> {
        val now = now()
        return notices.filter { now in it.showStart..it.showEnd && (userId to it.id) !in noticesRead }
    }

    @Synchronized fun markNoticeRead(userId: Int, id: Int, showId: Int): Boolean {
        if (notices.none { it.id == id && it.showId == showId }) return false
        noticesRead.add(userId to id)
        return true
    }

    fun coinRmb(coin: Int): String = String.format(Locale.US, "%.2f", coin.toDouble() / coinsPerYuan)

    private fun randomCode(length: Int, alphabet: String): String =
        (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
}
