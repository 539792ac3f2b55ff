/*
 * Creates Retrofit service proxies over one shared OkHttp client with 15-second connect and read
 * timeouts, and keeps one Retrofit per normalized base URL. The text converter is registered
 * before Gson, so it gets the first chance at every type, and Gson handles whatever it declines.
 */
package com.agile.frame.network

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Retrofit services of the SDK, one Retrofit per base URL. Bodies: a JSONObject is sent as its JSON
 * text, anything else through Gson; a String response is the raw body text.
 */
class NetworkApi private constructor() {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    fun <T> getService(service: Class<T>, baseUrl: String): T {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        // If two threads race, the builder may run twice for one URL, but the map keeps only one
        // Retrofit and every caller gets that one.
        val retrofit = retrofits.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(TextConverterFactory)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
        }
        return retrofit.create(service)
    }

    private object TextConverterFactory : Converter.Factory() {
        private val json = MediaType.get("application/json; charset=UTF-8")

        /**
         * Returning null declines the type, so Retrofit asks Gson next; use closes the body once
         * it has been read.
         */
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.use { body -> body.string() } } else null

        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == JSONObject::class.java) Converter<JSONObject, RequestBody> { RequestBody.create(json, it.toString()) } else null
    }

    companion object {
        @JvmStatic
        val instance: NetworkApi by lazy { NetworkApi() }
    }
}
