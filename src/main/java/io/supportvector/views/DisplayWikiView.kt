/*
 * Layout that hosts a WebView with JavaScript and DOM storage enabled. Page navigation goes to
 * WikiWebViewClient, and JsMessageBridge is exposed to the page as AndroidNative. postMessage
 * sends text the other way by calling the page's handleJsBridgeMessage.
 */
package io.supportvector.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import app.widgets.JsMessageBridge
import app.widgets.WikiWebViewClient
import io.supportvector.apps.sv.R
import org.json.JSONObject

class DisplayWikiView @JvmOverloads constructor(
    context: Context, attr: AttributeSet,
) : LinearLayout(context, attr) {

    @JvmField var url = ""

    @JvmField var content = ""

    lateinit var webView: WebView

    init {
        inflate(context, R.layout.view_display_wiki, this)

        webView = findViewById(R.id.wiki_webview)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WikiWebViewClient(this);

        webView.addJavascriptInterface(JsMessageBridge(context), "AndroidNative")

    }

    fun postMessage(message: String) {
        // JSONObject.quote adds quotes and escapes the text, so any message becomes a single
        // JavaScript string literal.
        val script = "handleJsBridgeMessage(${JSONObject.quote(message)})"
        webView.evaluateJavascript(script, null)
    }

}
