/*
 * Stand-in for the app's own server (ApiEndpoints.baseUrl "https://backend.example/", the device
 * and report hosts) and for WeChat's OAuth exchange (api.weixin.qq.com), which can't be had here.
 * A JDK com.sun.net.httpserver server on 127.0.0.1 (free port) that keeps tourist and real users
 * per device id, tokens, SMS codes, uploads, feedback, notices, push client ids and reports.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * `BackendServer.start()` starts the server once per JVM (later calls return it) and sets the
 * system properties the app reads: "backend.url" (ApiEndpoints.baseUrl) and "wechat.oauth.url"
 * (WeChat's OAuth host). Both point at [baseUrl].
 */
object BackendServer {
    private var server: HttpServer? = null
    private val gson = Gson()

    /** "http://127.0.0.1:<port>/" once started. */
    lateinit var baseUrl: String
        private set

    /** Accounts, sessions, codes and everything stored. */
    val store = BackendStore()

    @JvmStatic
    @Synchronized
    fun start(): BackendServer {
        if (server == null) {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            http.createContext("/") { exchange -> handle(exchange) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
            http.start()
            server = http
            baseUrl = "http://127.0.0.1:${http.address.port}/"
        }
        System.setProperty("backend.url", baseUrl)
        System.setProperty("wechat.oauth.url", baseUrl)
        return this
    }

    /** Runs the server until the process is stopped (see README). */
    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("backend stand-in at $baseUrl")
        Thread.currentThread().join()
    }

    // ---- read access for callers and tests ----
    fun lastSmsCode(phone: String): String? = store.lastSmsCode(phone)
    val users: List<BackendStore.User> get() = store.users()
    val feedback: List<BackendStore.Feedback> get() = store.feedback()
    val uploads: List<BackendStore.Upload> get() = store.uploads()
    val reports: List<BackendStore.Report> get() = store.reports()
    val pushClientIds: Map<String, Map<String, String>> get() = store.pushClientIds()
    val devices: List<BackendStore.Device> get() = store.devices()
    /** Every request received, in order. */
    val received: List<BackendStore.Received> get() = store.received()

    // ---- the HTTP side ----
    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val request = Call(
                method = exchange.requestMethod,
                path = path,
                params = readParams(exchange),
                files = HashMap(),
                authorization = exchange.requestHeaders.getFirst("Authorization"),
                headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.firstOrNull() ?: "" }
            )
            readBody(exchange, request)
            store.logRequest(path, request.method, request.bearer)
            val reply = Routes.route(store, request)
            send(exchange, reply)
        } catch (t: Throwable) {
            t.printStackTrace()
            send(exchange, Reply.error(500, "server error: $t").copy(status = 500))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        val bytes = reply.bytes ?: gson.toJson(reply.json).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun readParams(exchange: HttpExchange): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        exchange.requestURI.rawQuery?.let { params.putAll(parseForm(it)) }
        return params
    }

    private fun readBody(exchange: HttpExchange, call: Call) {
        val body = exchange.requestBody.use { input ->
            ByteArrayOutputStream().also { input.copyTo(it) }.toByteArray()
        }
        if (body.isEmpty()) return
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("multipart/form-data") -> Multipart.parse(type, body, call)
            type.contains("json") || body.first() == '{'.code.toByte() -> {
                val element = JsonParser.parseString(String(body, Charsets.UTF_8))
                if (element.isJsonObject) {
                    for ((name, value) in (element as JsonObject).entrySet()) {
                        call.params[name] = if (value.isJsonPrimitive) value.asString else value.toString()
                    }
                }
            }
            else -> call.params.putAll(parseForm(String(body, Charsets.UTF_8)))
        }
    }

    private fun parseForm(text: String): Map<String, String> = text.split('&')
        .filter { it.isNotEmpty() }
        .associate {
            val i = it.indexOf('=')
            val name = if (i < 0) it else it.substring(0, i)
            val value = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}

/** One request as the routes see it: path, merged query/form/JSON/multipart fields, files. */
class Call(
    val method: String,
    val path: String,
    val params: MutableMap<String, String>,
    val files: MutableMap<String, BackendStore.Upload>,
    val authorization: String?,
    val headers: Map<String, String>
) {
    fun param(name: String): String = params[name]?.trim() ?: ""
    fun header(name: String): String = headers[name.lowercase()] ?: ""
    val bearer: String? get() = authorization?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
}

/** What goes back: the envelope {error_code, error_message, data} or raw bytes, with headers. */
data class Reply(
    val json: Any? = null,
    val bytes: ByteArray? = null,
    val status: Int = 200,
    val contentType: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap()
) {
    fun withHeaders(more: Map<String, String>) = copy(headers = headers + more)

    companion object {
        fun ok(data: Any? = null) = Reply(envelope(0, "", data))
        fun error(code: Int, message: String, data: Any? = null) = Reply(envelope(code, message, data))
        fun raw(json: Any) = Reply(json)
        fun notFound() = Reply(envelope(404, "not found", null), status = 404)

        private fun envelope(code: Int, message: String, data: Any?): Map<String, Any?> =
            linkedMapOf("error_code" to code, "error_message" to message, "data" to data)
    }
}

/** multipart/form-data: text fields into params, file parts into files. */
private object Multipart {
    fun parse(contentType: String, body: ByteArray, call: Call) {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            var partStart = start + delimiter.size
            if (partStart + 1 < body.size && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
            partStart += 2 // CRLF after the delimiter
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            val part = body.copyOfRange(partStart, next - 2) // CRLF before the next delimiter
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (headerEnd >= 0) {
                val headers = String(part, 0, headerEnd, Charsets.UTF_8)
                val content = part.copyOfRange(headerEnd + 4, part.size)
                val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                if (fileName != null) {
                    val type = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }
                        ?.substringAfter(':')?.trim() ?: "application/octet-stream"
                    call.files[name] = BackendStore.Upload(0, fileName, type, content, 0)
                } else {
                    call.params[name] = String(content, Charsets.UTF_8)
                }
            }
            start = next
        }
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
