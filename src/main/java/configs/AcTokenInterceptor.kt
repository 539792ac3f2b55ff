/*
 * Checks replies to requests under ApiEndpoints.baseUrlString and, when a 200 JSON reply reports
 * error_code 10000, asks the refresh endpoint for a new token. The original request is always sent
 * first, and its JSON body is read into a string and wrapped in a new body so it can be inspected
 * and still returned. On a successful refresh, the token is stored in Constants.AppSettings.token,
 * and a logout flag may push updated user info to the service at "/mine/service". The request is
 * then sent again with a new Authorization header. Every other path returns the first reply.
 */
package configs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.lib.common.repository.http.okhttp.KueOkHttp
import com.lib.common.router.RouteNavigator
import data.TokenEntity
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import service.IMineService
import timber.log.Timber
import java.net.HttpURLConnection

/**
 * OkHttp interceptor for requests under ApiEndpoints.baseUrlString: when a 200 JSON reply carries
 * error_code 10000, it fetches a fresh token and replays the request once with it.
 */
class AcTokenInterceptor : Interceptor {


    /**
     * Both are created on the first call with a non-null chain and reused by every later call on
     * this instance.
     */
    private lateinit var gson : Gson
    private lateinit var parser : JsonParser

    // Only a short prefix of a token goes to the log
    private fun maskToken(token: String?): String =
        if (token == null || token.length <= 4) "***" else token.take(4) + "***"

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain != null) {
            if (!::gson.isInitialized){
                gson = Gson()
            }
            if (!::parser.isInitialized){
                parser = JsonParser()
            }
        }else{
            return Response.Builder().build()
        }
        val request = chain.request()
        val url = request?.url()?.toString()
        val baseUrl = ApiEndpoints.baseUrlString
        // The request goes out before any URL check, so requests outside the base URL also pass
        // through unchanged.
        var response = chain.proceed(chain.request())
        if (url != null && url.startsWith(baseUrl)) {
            // Replies from the refresh path are returned as they are, so an error_code in a
            // refresh reply never starts another refresh from here.
            if (url.contains("api" + ApiEndpoints.instance.refreshUrl)) {
                return response
            }
            var requestToken: String? = null
            // The incoming header is kept only so the empty-token log below can say whether the
            // failed request carried a token.
            val requestTokenStr = chain.request().header("Authorization")
            if (requestTokenStr != null) {
                Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor request url : $url")
                Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor request Token : ${maskToken(requestTokenStr)}")
                requestToken = requestTokenStr
            }
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                val contentType = response.headers().get("Content-Type")
                if (contentType != null && contentType.contains("application/json")) {
                    val body = response.body()
                    // string() consumes the body, so the reply is rebuilt with the same media
                    // type; without that, the caller would get a body that was already read.
                    val responseString = body?.string()
                    val mediaType = body?.contentType()
                    response = response.newBuilder().body(ResponseBody.create(mediaType,responseString?:"")).build()
                    // An empty body has nothing to parse, and the rebuilt reply is returned.
                    if (responseString?.length?:0 > 0) {
                        // Malformed JSON, or a top level that is an array or a primitive, carries
                        // no error_code, so the rebuilt response goes back as it is.
                        val element: JsonElement = try { parser.parse(responseString) } catch (e: JsonParseException) { return response }
                        if (!element.isJsonObject) return response
                        val elementOfJsonObject = element.asJsonObject
                        if (elementOfJsonObject.has("error_code")){
                            val errCode = elementOfJsonObject.get("error_code").asInt
                            if (errCode == 10000){
                                // token失效，重新获取token
                                val refreshResponse = KueOkHttp.instance.call{
                                    this.url = ApiEndpoints.instance.refreshUrl
                                    synch = true
                                }
                                if (refreshResponse != null) {
                                    try {
                                        val element = parser.parse(refreshResponse.data)
                                        val elementOfJsonObject = element.asJsonObject
                                        // A refresh reply without error_code keeps -1, so only an
                                        // explicit 0 counts as success.
                                        var errCode = -1
                                        if (elementOfJsonObject.has("error_code")){
                                            errCode = elementOfJsonObject.get("error_code").asInt
                                        }
                                        if(errCode == 0){
                                            val element = parser.parse(refreshResponse.data)
                                            // The token and the TokenEntity fields are read from
                                            // the "data" object, not from the top level.
                                            val elementOfJsonObject = element.asJsonObject.getAsJsonObject("data")
                                            val token = if (elementOfJsonObject.has("token")) {
                                                elementOfJsonObject.get("token").asString
                                            }else{
                                                Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token : json串中没有token字段")
                                                return response
                                            }
                                            Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor response url : $url")
                                            Timber.tag("xtqlds-about-Token").d("AcTokenInterceptor response Token : ${maskToken(token)}")
                                            // This check only writes a log entry, and the next
                                            // check is the one that returns.
                                            if (token == null || token.isEmpty()){
                                                //token 为空
                                                if (requestToken != null
                                                        && requestToken.isNotEmpty()){
                                                    Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token 返回 null,request token not null")
                                                }
                                            }
                                            if (token == null || token.isEmpty()){
                                                Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token 返回 null")
                                                return response
                                            }

                                            // The token must be stored before the retry, because
                                            // the retry header reads it back from
                                            // Constants.AppSettings.token rather than from the
                                            // local value.
                                            Constants.AppSettings.token = token
                                            val tokenEntity = gson.fromJson(elementOfJsonObject, TokenEntity::class.java)
                                            // Only logout == 1 with a user present changes state:
                                            // member is set to 0, online to 1, and the user is
                                            // handed to the mine service.
                                            if (tokenEntity.logout == 1){
                                                val userInfoEntity = tokenEntity.user
                                                if (userInfoEntity != null){
                                                    userInfoEntity.member = 0
                                                    userInfoEntity.online = 1
                                                    val mine = (RouteNavigator.getService("/mine/service") as IMineService)
                                                    mine.setUserInfo(userInfoEntity)
                                                }
                                            }
                                            val req = chain.request()
                                            val builder = req.newBuilder()
                                            // The URL is rebuilt without changes, so only the
                                            // Authorization header differs, e.g. a token "abc"
                                            // gives "Bearer abc".
                                            val urlBuilder = req.url().newBuilder()
                                            builder.header("Authorization","Bearer "+ Constants.AppSettings.token)
                                            builder.url(urlBuilder.build())
                                            // The retried reply goes back without another
                                            // error_code check here, so one failed request
                                            // triggers at most one refresh.
                                            return chain.proceed(builder.build())
                                        }else{
                                            // A missing error_message falls back to the default
                                            // text. The method then falls through and returns the
                                            // first reply.
                                            val errMsg = elementOfJsonObject.get("error_message")?.asString ?: "网络错误"
                                            Timber.tag("xtqlds-Token").d("AcTokenInterceptor response Token : $errMsg")

                                        }
                                    }catch (t: Throwable){
                                        //当返回的json异常时捕获
                                        t.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // This is reached when the URL is outside the base URL, the reply is not a 200 JSON body,
        // the code is not 10000, or the refresh failed or threw an error.
        return response ?: Response.Builder().build()
    }
}
