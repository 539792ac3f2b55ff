package configs

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lib.common.repository.http.okhttp.KueOkHttp
import com.lib.common.repository.http.okhttp.KueResponse
import data.BaseEntity
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The client the app's requests use: AcTokenInterceptor (error_code 10000: refresh and replay)
 * around TokenInterceptor (stores the token headers, starts a new session on an expired token).
 * Kue.okHttp is built by this function too.
 */
fun newKueClient(): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(20, TimeUnit.SECONDS)
    .addInterceptor(AcTokenInterceptor())
    .addInterceptor(TokenInterceptor())
    .build()

/** The request DSL, under the names its callers use: one KueOkHttp on the app's client. */
fun kueRequest(context: Context?): KueOkHttp = KueOkHttp.instance
/**
 * Unlike the context overloads, these two build a new KueOkHttp on the given client at each call.
 * The context parameters of the others are unused.
 */
fun kueRequest(client: OkHttpClient): KueOkHttp = KueOkHttp(client)
fun kueOkHttp(context: Context?): KueOkHttp = KueOkHttp.instance
fun kueConfigs(context: Context?): KueOkHttp = KueOkHttp.instance
fun newRequest(client: OkHttpClient): KueOkHttp = KueOkHttp(client)

private val gson = Gson()

/**
 * The result is null when the body is missing, blank or not a JSON object. Malformed JSON throws
 * from JsonParser.
 */
private fun envelope(resp: KueResponse): JsonObject? =
    resp.data?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
        ?.takeIf { it.isJsonObject }?.asJsonObject

/** error_code of the envelope {error_code, error_message, data}; null when absent. */
fun responseCode(resp: KueResponse): Int? =
    envelope(resp)?.get("error_code")?.takeIf { !it.isJsonNull }?.asInt

/**
 * The result is null when error_message is absent or JSON null.
 */
fun responseMessage(resp: KueResponse): String? =
    envelope(resp)?.get("error_message")?.takeIf { !it.isJsonNull }?.asString

/**
 * The envelope's data read into cls (an empty instance when data is no object); a BaseEntity also
 * gets error_code and error_message.
 */
fun <T> parseResponse(resp: KueResponse, cls: Class<T>): T {
    val data: JsonElement? = envelope(resp)?.get("data")
    // A missing or non-object data is read as {}, so the result is never null.
    val entity: T = gson.fromJson(if (data != null && data.isJsonObject) data else JsonObject(), cls)
    if (entity is BaseEntity) {
        // Both fields are filled even when data was missing, so a caller can still read the
        // server's error.
        entity.errorCode = responseCode(resp)
        entity.errorMessage = responseMessage(resp)
    }
    return entity
}

/** The envelope's data read as a list of cls (empty when data is no array). */
@JvmName("parseResponseList")
fun <T> KueResponse.parseResponse(cls: Class<T>): List<T> {
    val data = envelope(this)?.get("data")
    if (data == null || !data.isJsonArray) return emptyList()
    // Each element is read on its own; an element Gson cannot map to cls throws.
    return data.asJsonArray.map { gson.fromJson(it, cls) }
}
