/*
 * Performs a synchronous OkHttp call that blocks the caller, so it must run off the main thread. A
 * non-2xx status throws IOException instead of returning a Response.
 */
package net.rentarex

import android.net.Uri
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * Plain HTTP fetch for FetchTask: POSTs the body when there is one, else GETs.
 */
object HttpClient {
    /**
     * A single client is shared by all fetches and created on first use.
     */
    private val client by lazy { OkHttpClient() }

    class Response(val code: Int, val headers: Map<String, String>, val body: ByteArray)

    fun fetch(uri: Uri, headers: Map<String, String>, body: ByteArray): Response {
        val builder = Request.Builder().url(uri.toString())
        headers.forEach { (name, value) -> builder.header(name, value) }
        if (body.isNotEmpty()) {
            // Content-Type is looked up with this exact spelling and defaults to
            // application/octet-stream; an empty body leaves the request as a GET.
            builder.post(RequestBody.create(MediaType.parse(headers["Content-Type"] ?: "application/octet-stream"), body))
        }
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} $uri")
            // response.header returns the last value of a name, so a repeated header keeps only
            // its last value.
            val names = response.headers().names()
            return Response(
                response.code(),
                names.associateWith { response.header(it) ?: "" },
                response.body()?.bytes() ?: ByteArray(0)
            )
        }
    }
}
