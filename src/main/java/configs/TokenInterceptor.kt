/*
 * Implements an OkHttp interceptor that forwards each request and then inspects the token headers
 * of successful responses. If a response carries no Authorization header but the request did, it
 * gathers the body, method and parameters, and it sends them to EventTracker only for the
 * refresh-token URL. If a token comes back with TokenIsExp equal to 1, it falls back to tourist
 * login, and for real users it shows a toast and posts a "login" event. Otherwise it stores the
 * new token and expiry time. The companion flag loginEventSent is shared by all instances, and the
 * response is always returned unchanged.
 */
package configs

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.common.BaseApplication
import com.lib.common.router.RouteNavigator
import com.lib.common.util.Logger
import com.lib.common.util.ToastUtils
import helpers.EventTracker
import service.IMineService
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

class TokenInterceptor : Interceptor {

    companion object {
        /**
         * Once set to true, this flag stays true for the life of the process, because no shown
         * code resets it.
         */
        private var loginEventSent = false          // 用于控制登录事件是否已经发送，避免重复触发
        private val UTF8 = Charset.forName("UTF-8") // UTF-8 编码

        /**
         * 检查输入的字节流内容是否只包含可打印的字符。
         */
        fun isPrintable(buffer: Buffer): Boolean {
            return try {
                // 复制 buffer 的前64个字节，用于分析
                val prefix = Buffer()
                // The analysis looks at no more than 64 bytes. copyTo does not consume the source
                // buffer, so the caller can still read the full content afterwards.
                val byteCount = if (buffer.size() < 64) buffer.size() else 64.toLong()
                buffer.copyTo(prefix, 0, byteCount)

                // 最多读取16个字符
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }

                    // 读取 UTF-8 编码的代码点
                    val codePoint: Int = prefix.readUtf8CodePoint()
                    // Whitespace controls such as tab or newline count as printable. Any other ISO
                    // control code point in the first 16 makes the content binary.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        // 如果字符是控制字符（非空白字符），则认为不可打印
                        return false
                    }
                }
                true  // 如果没有发现控制字符，则认为内容是可打印的
            } catch (e: EOFException) {
                // A multi-byte UTF-8 sequence that is cut off at the 64-byte boundary or the end
                // of the data throws here, and the content is then treated as unprintable.
                false  // 遇到 EOFException 异常时，返回 false，表示内容不可打印
            }
        }
    }

    //解析失败时返回 -2，值为空时返回 -1
    private fun parseIntSafe(value:String?): Int {
        return try{
            // For example, null gives -1, "abc" gives -2 and "1" gives 1, so callers can tell a
            // missing header from a malformed one.
            value?.toInt() ?: -1
        }catch (e: NumberFormatException){
            -2
        }
    }

    //解析失败时返回 -2，值为空时返回 -1
    private fun parseLongSafe(value:String?): Long {
        return try{
            value?.toLong() ?: -1L
        }catch (e: NumberFormatException){
            -2L
        }
    }

    /**
     * 读取 ResponseBody，并尝试进行 gzip 解压缩，
     * 同时确保返回的内容是可打印字符，避免二进制流导致乱码。
     */
    private fun readBody(response: Response): String {
        var returnValue = "没有responseBody"
        val responseBody = response.body()
        if (responseBody != null) {
            val contentLength = responseBody.contentLength()        // 返回内容的长度
            val source = responseBody.source()                      // 获取响应体的输入流 Source（即响应体的数据流）
            // Requesting Long.MAX_VALUE buffers the whole body. All later reads use clones, so the
            // response body stays unconsumed for the code that receives it after intercept
            // returns.
            source.request(Long.MAX_VALUE)                          // 将整个响应内容读入缓冲区
            var buffer = source.buffer()                            // 获取刚才已经下载的内容

            // 检查响应头 Content-Encoding 是否为 gzip
            response.headers().get("Content-Encoding")?.let {
                if (it.equals("gzip", ignoreCase = true)) {
                    try {
                        // The clone is decompressed into a fresh buffer. If decompression fails,
                        // the exception is swallowed and the compressed bytes are used from then
                        // on.
                        GzipSource(buffer.clone()).use { gzipSource ->
                            buffer = Buffer()
                            buffer.writeAll(gzipSource)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            // 获取 Charset（字符集编码）
            var charset: Charset? = UTF8    // UTF8(已定义) 默认编码
            responseBody.contentType()?.let {
                // charset(default) returns the UTF-8 default when the content type names no
                // charset.
                charset = it.charset(charset)
            }
            // 解析响应内容并尝试转换为字符串
            returnValue = if (contentLength != 0L) {
                charset?.let {  //在花括号内，it 的类型确定为非空
                    run {
                        if (isPrintable(buffer)) {
                            val bufferSecond = buffer.clone()
                            bufferSecond.readString(it)  // 读取内容并根据编码转换成字符串
                        } else {
                            "返回数据无法读取"
                        }
                    }
                } ?: "charset 未知"
            } else {
                "contentLength 为0"
            }
        }
        return returnValue
    }

    // 拦截请求和返回结果
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        Logger.instance.withTag("AcTokenInterceptor").log("enter AcTokenInterceptor url = ${chain?.request()?.url()}")
        if(chain == null){
            return Response.Builder().build()
        }
        // The request is executed first, so every check below applies to the server's answer, and
        // the response object itself is never altered.
        val response = chain.proceed(chain.request())               // 执行请求并返回响应
        // 本次请求的 token
        val tokenInRequestHeader = chain.request().header("Authorization")
        val requestPath = chain.request()?.url()?.encodedPath() // 获取请求路径
        // This matches when the path contains "api" followed by refreshUrl. It decides below
        // whether a repeat login event is allowed.
        val isCalledByRefreshToken = requestPath?.contains("api" + ApiEndpoints.instance.refreshUrl) ?: false // 当前请求是否是刷新 Token 接口

        if (response.isSuccessful) {
            // 从响应头中获取返回的 Token 和状态信息
            val tokenInResponseHeader = response.header("Authorization")?.trim()
            val tokenExpTime = parseLongSafe(response.header("TokenExpTime"))                    //token过期时间 时间戳 TokenExpTime 响应头的字段名字
            val isReal = parseIntSafe(response.header("TokenIsReal"))                      //是否为真实的用户
            // A missing header gives null here instead of -1, and a value of -1, -2 or null all
            // lead to the token-saving branch.
            val isExp: Int? = response.header("TokenIsExp")?.let { parseIntSafe(it) }            //token 是否过期
            // 响应没有返回 token
            if (tokenInResponseHeader.isNullOrEmpty()) {
                if (!tokenInRequestHeader.isNullOrEmpty()) {
                    // For paths containing appListUrl the body is not read, and a fixed label is
                    // logged in its place.
                    val returnValue =  if(requestPath != null && requestPath.contains(ApiEndpoints.instance.appListUrl))  "ssp接口" else readBody(response)// 先获取响应
                    val method = chain.request()?.method() ?: "方法未知"

                    // 获取params
                    val params = when (method) {
                        "POST" -> {
                            val buffer = Buffer()
                            // The request body is serialized into a new buffer, so the outgoing
                            // body is not consumed. A POST with no body leaves the buffer empty,
                            // and the result is then an empty string.
                            chain.request().body()?.writeTo(buffer)
                            val contentType = chain.request().body()?.contentType()
                            val charset = contentType?.charset(UTF8) ?: UTF8
                            if (isPrintable(buffer)) {
                                buffer.readString(charset)  // 解析成可读的字符串
                            } else {
                                ""
                            }
                        }
                        "GET" -> {
                            val params = chain.request().url().encodedQuery()
                            params ?: ""
                        }
                        else -> ""
                    }
                    //刷新token接口未返回token时，记录到tracker中
                    val fullUrl = chain.request().url().toString()
                    // This is a prefix check against the full base URL plus "api" plus refreshUrl,
                    // so a missing token from any other endpoint is gathered but never tracked.
                    if (fullUrl.startsWith("${ApiEndpoints.baseUrlString}api${ApiEndpoints.instance.refreshUrl}")) {
                        EventTracker.instance
                            .track(
                                "user_action",
                                listOf(
                                    "token", "token_unusual", "null", "null",
                                    tokenInRequestHeader, tokenInResponseHeader ?: "null",
                                    "路径:${requestPath ?: "未知请求"}", "方法:$method", "返回值:$returnValue", "参数:$params",
                                    "code : ${response.code()}",
                                    "token相关header: TokenExpTime = $tokenExpTime , isReal = $isReal , isExp = $isExp"
                                )
                            )
                    }
                }
            } else {
                if (isExp == 1) {       // token 已过期
                    (RouteNavigator.instance.navigate(RoutePaths.MINE_SERVICE) as IMineService).loginAsTourist()
                    if(isReal == 1){
                        ToastUtils.instance.showToast("登录状态已失效，请重新登录")
                        // The toast appears on every expired response for real users, but the
                        // "login" event is posted only the first time, or again whenever the call
                        // is the refresh-token endpoint.
                        if(isCalledByRefreshToken || !loginEventSent){      //如果是刷新token的接口 或者 登录事件还没有发送出去 才提示

                            loginEventSent = true   // 避免提示太多次！

                            LiveEventBus.get("login", Boolean::class.java).post(true)
                        }
                    }
                }else{
                    // Locking this instance keeps the token and its expiry written as a pair for
                    // concurrent calls on the same interceptor. The expiry may be -1 or -2 when
                    // its header is missing or malformed.
                    synchronized(this) {    // 保存新的 token 及其过期时间
                        AppTokenStore.saveToken(tokenInResponseHeader, BaseApplication.context)
                        AppTokenStore.saveTokenExpTime(tokenExpTime, BaseApplication.context)
                    }
                }

            }
        }
        return response
    }
}
