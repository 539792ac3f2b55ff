/*
 * Stand-in for WVJBWebView of the WebViewJavascriptBridge library (package wendu.webviewjavascriptbridge),
 * which no registry serves. Own code, written from the app's callers: a WebView with registerHandler and
 * callHandler. Page and app exchange JSON messages: a call is {handlerName, data, callbackId}, an answer
 * is {responseId, responseData}. The page posts its messages to the "WVJBInterface" JavaScript interface
 * (notice) and gets the app's through WVJBridge._handleMessageFromJava(message). There is no page script
 * on the JVM: page() hands out the page's end of the bridge, so a caller (a test) can act as the page.
 */
package wendu.webviewjavascriptbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

open class WVJBWebView : WebView {

    fun interface WVJBResponseCallback<T> {
        fun onResult(data: T?)
    }

    fun interface WVJBHandler<T, R> {
        fun handler(data: T, callback: WVJBResponseCallback<R>)
    }

    private val handlers = HashMap<String, WVJBHandler<Any, Any>>()
    private val responseCallbacks = HashMap<String, WVJBResponseCallback<Any>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var uniqueId = 0L
    private var page: Page? = null

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        settings.javaScriptEnabled = true
        addJavascriptInterface(object {
            @JavascriptInterface
            fun notice(message: String) {
                onMain { receiveFromPage(message) }
            }
        }, "WVJBInterface")
    }

    /** A call from the page under this name goes to handler; its answer goes back to the page. */
    @Suppress("UNCHECKED_CAST")
    fun <T, R> registerHandler(handlerName: String, handler: WVJBHandler<T, R>) {
        handlers[handlerName] = handler as WVJBHandler<Any, Any>
    }

    /** Calls the page's handler of this name; the page's answer comes to responseCallback. */
    @Suppress("UNCHECKED_CAST")
    fun <T> callHandler(handlerName: String, data: Any?, responseCallback: WVJBResponseCallback<T>?) {
        val message = JSONObject().put("handlerName", handlerName)
        if (data != null) message.put("data", JSONObject.wrap(data))
        if (responseCallback != null) {
            val callbackId = "java_cb_" + (++uniqueId)
            responseCallbacks[callbackId] = responseCallback as WVJBResponseCallback<Any>
            message.put("callbackId", callbackId)
        }
        sendToPage(message.toString())
    }

    /** The page's end of the bridge (what the page script does). */
    fun page(): Page = page ?: Page().also { page = it }

    private fun sendToPage(message: String) {
        onMain {
            // Once page() has been called, every message to the page goes to that Page only, and
            // the WebView's script no longer receives any.
            val current = page
            if (current != null) {
                current.receive(message)
            } else {
                evaluateJavascript("WVJBridge._handleMessageFromJava(" + JSONObject.quote(message) + ")", null)
            }
        }
    }

    private fun receiveFromPage(json: String) {
        try {
            val message = JSONObject(json)
            if (message.has("responseId")) {
                responseCallbacks.remove(message.getString("responseId"))?.onResult(value(message.opt("responseData")))
                return
            }
            val handlerName = message.optString("handlerName")
            val handler = handlers[handlerName]
            if (handler == null) {
                Log.w(TAG, "no handler for $handlerName")
                return
            }
            val callbackId = if (message.has("callbackId")) message.getString("callbackId") else null
            // A call without data hands the handler JSONObject.NULL.
            handler.handler(value(message.opt("data")) ?: JSONObject.NULL) { result ->
                if (callbackId != null) {
                    sendToPage(JSONObject().put("responseId", callbackId).put("responseData", JSONObject.wrap(result)).toString())
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "bad message $json", e)
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** The page side: its handlers for the app's calls, and its calls to the app's handlers. */
    inner class Page {
        private val pageHandlers = HashMap<String, WVJBHandler<Any?, Any?>>()
        private val pageCallbacks = HashMap<String, WVJBResponseCallback<Any?>>()
        private var pageId = 0L

        fun registerHandler(handlerName: String, handler: WVJBHandler<Any?, Any?>) {
            pageHandlers[handlerName] = handler
        }

        fun callHandler(handlerName: String, data: Any?, responseCallback: WVJBResponseCallback<Any?>?) {
            val message = JSONObject().put("handlerName", handlerName)
            if (data != null) message.put("data", JSONObject.wrap(data))
            if (responseCallback != null) {
                val callbackId = "js_cb_" + (++pageId)
                pageCallbacks[callbackId] = responseCallback
                message.put("callbackId", callbackId)
            }
            val json = message.toString()
            onMain { receiveFromPage(json) }
        }

        internal fun receive(json: String) {
            try {
                val message = JSONObject(json)
                if (message.has("responseId")) {
                    pageCallbacks.remove(message.getString("responseId"))?.onResult(value(message.opt("responseData")))
                    return
                }
                val handler = pageHandlers[message.optString("handlerName")] ?: return
                val callbackId = if (message.has("callbackId")) message.getString("callbackId") else null
                // Unlike the app's handlers, a page handler gets null, not JSONObject.NULL, for a
                // call without data.
                handler.handler(value(message.opt("data"))) { result ->
                    if (callbackId != null) {
                        val answer = JSONObject().put("responseId", callbackId).put("responseData", JSONObject.wrap(result)).toString()
                        onMain { receiveFromPage(answer) }
                    }
                }
            } catch (e: JSONException) {
                Log.e(TAG, "bad message $json", e)
            }
        }
    }

    private companion object {
        const val TAG = "WVJBWebView"

        fun value(json: Any?): Any? = if (json == JSONObject.NULL) null else json
    }
}
