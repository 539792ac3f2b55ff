/*
 * Turns a request block into an OkHttp call and its outcome into callbacks. request applies the
 * block to a fresh KueRequest, build makes the OkHttp Request, and the call then runs either
 * blocking or queued. toKueResponse reads the body and turns a non-2xx status into an IOException,
 * so transport failures and HTTP failures both end in deliverError. deliver and deliverError log
 * and drop any exception thrown by a callback, so it never reaches OkHttp's thread or the caller
 * of a blocking request.
 */
package com.lib.common.repository.http.okhttp

import configs.ApiEndpoints
import configs.AppTokenStore
import com.lib.common.Kue
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import timber.log.Timber
import java.io.File
import java.io.IOException

/** A finished call: HTTP status, body text and headers. */
class KueResponse(val code: Int, val data: String?, val headers: Headers) {
    /**
     * Gives empty text when the response had no body, while body() keeps the null.
     */
    fun string(): String = data ?: ""
    fun body(): String? = data
}

/** What a request block sets: path or URL, form data, headers, sync flag and callbacks. */
class KueRequest {
    var url: String = ""
    var synch: Boolean = false
    var data: Map<String, Any?> = emptyMap()
    var headers: Map<String, String> = emptyMap()
    /**
     * These are set only through onSuccess and onError, and calling either one again replaces the
     * earlier block.
     */
    internal var success: ((KueResponse) -> Unit)? = null
    internal var error: ((Throwable) -> Unit)? = null

    fun onSuccess(block: (KueResponse) -> Unit) {
        success = block
    }

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }
}

/**
 * The app's requests on OkHttp 3. A relative url goes to ApiEndpoints.baseUrlString + "api" + url.
 * No data: GET; data: form POST; a File among the data (or a multipart Content-Type): multipart.
 * The stored token goes along as "Authorization: Bearer <token>". synch = true blocks and returns
 * the response (null on failure); otherwise the call is queued and the callbacks run on OkHttp's
 * thread.
 */
class KueOkHttp(private val client: OkHttpClient) {

    fun request(block: KueRequest.() -> Unit): KueResponse? {
        val req = KueRequest().apply(block)
        // Building can throw, for example on a url OkHttp cannot parse; the error callback gets it
        // and the request returns null.
        val call = try {
            client.newCall(build(req))
        } catch (t: Throwable) {
            deliverError(req, t)
            return null
        }
        if (req.synch) {
            return try {
                // The response is closed before the success callback runs, so the callback only
                // gets the copied text and headers.
                call.execute().use { toKueResponse(it) }.also { deliver(req, it) }
            } catch (e: IOException) {
                deliverError(req, e)
                null
            }
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliverError(req, e)
            override fun onResponse(call: Call, response: Response) {
                val resp = try {
                    response.use { toKueResponse(it) }
                } catch (e: IOException) {
                    deliverError(req, e)
                    return
                }
                deliver(req, resp)
            }
        })
        // A queued request always returns null, and its result arrives only through the callbacks.
        return null
    }

    fun execute(block: KueRequest.() -> Unit): KueResponse? = request(block)
    fun call(block: KueRequest.() -> Unit): KueResponse? = request(block)

    private fun build(req: KueRequest): Request {
        // For example, url "/user/info" gives baseUrlString + "api/user/info", and any url
        // starting with "http" is used as is.
        val url = if (req.url.startsWith("http")) req.url else ApiEndpoints.baseUrlString + "api" + req.url
        val builder = Request.Builder().url(url)
        val multipart = req.data.values.any { it is File } ||
                req.headers["Content-Type"]?.startsWith("multipart") == true
        for ((name, value) in req.headers) {
            // Content-Type is never copied, because the body builders set their own (with the
            // multipart boundary) and a GET sends none.
            if (!name.equals("Content-Type", ignoreCase = true)) builder.header(name, value)
        }
        val token = AppTokenStore.getToken(null)
        // A caller's own "Authorization" header wins; token "abc" is sent as "Bearer abc", and an
        // empty token sends nothing.
        if (token.isNotEmpty() && !req.headers.containsKey("Authorization")) {
            builder.header("Authorization", if (token.startsWith("Bearer ")) token else "Bearer $token")
        }
        when {
            multipart -> {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                for ((name, value) in req.data) {
                    // Files go as octet-stream parts under their file name, and null values are
                    // left out in both kinds of body.
                    if (value is File) {
                        body.addFormDataPart(name, value.name,
                            RequestBody.create(MediaType.parse("application/octet-stream"), value))
                    } else if (value != null) {
                        body.addFormDataPart(name, value.toString())
                    }
                }
                builder.post(body.build())
            }
            // The map's size decides, so data holding only null values still gives a form POST
            // with an empty body.
            req.data.isNotEmpty() -> {
                val body = FormBody.Builder()
                for ((name, value) in req.data) {
                    if (value != null) body.add(name, value.toString())
                }
                builder.post(body.build())
            }
            else -> builder.get()
        }
        return builder.build()
    }

    private fun toKueResponse(response: Response): KueResponse {
        // The body is read before the status check, so error responses are consumed too; their
        // text is then dropped along with the exception.
        val text = response.body()?.string()
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()} ${response.request().url()}")
        return KueResponse(response.code(), text, response.headers())
    }

    private fun deliver(req: KueRequest, resp: KueResponse) {
        try {
            req.success?.invoke(resp)
        } catch (t: Throwable) {
            Timber.e(t)
        }
    }

    private fun deliverError(req: KueRequest, t: Throwable) {
        Timber.w(t)
        try {
            req.error?.invoke(t)
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    companion object {
        /** On the app's client, Kue.okHttp. */
        val instance: KueOkHttp by lazy { KueOkHttp(Kue.okHttp) }
    }
}
