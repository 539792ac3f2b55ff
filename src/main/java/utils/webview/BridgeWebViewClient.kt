package utils.webview

import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebViewClient of the bridge pages: hands every callback on to the screen's own client
 * (offline panel on errors...), tells onUrl each page that starts loading, and with jumpFlag set
 * opens links followed from the page outside the app instead of in the WebView.
 */
class BridgeWebViewClient(
    private val client: WebViewClient?,
    private val jumpFlag: () -> Boolean,
    private val onUrl: (String) -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // jumpFlag is read on every navigation, so it can change while the page is open.
        if (jumpFlag()) {
            return try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (e: Exception) {
                // If no activity takes the url, returning false lets the WebView load it itself.
                false
            }
        }
        // Without a delegate, the WebView loads the url itself.
        return client?.shouldOverrideUrlLoading(view, request) ?: false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // A null url is not passed to onUrl, but the delegate still gets the call.
        if (url != null) onUrl(url)
        client?.onPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        client?.onPageFinished(view, url)
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Errors go only to the delegate, so without one they are dropped here.
        client?.onReceivedError(view, request, error)
    }

    /**
     * This is the pre-Marshmallow form of the callback, which older WebViews call instead. It is
     * forwarded too.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        client?.onReceivedError(view, errorCode, description, failingUrl)
    }
}
