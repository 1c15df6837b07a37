/*
 * Shows the page named by the launching Intent's "URL" string extra in a WebView. JavaScript and
 * DOM storage are turned on, and load errors are logged through LoggingWebViewClient.
 */
package io.supportvector.activities

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.ui.BaseActivity
import io.supportvector.apps.sv.R

class WebViewActivity: BaseActivity() {
    lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Get URL for Wiki from Intent data
        val wikiURL = intent.getStringExtra("URL")
        // Configure Webview
        webView = findViewById(R.id.wiki_webview)
        webView.settings.javaScriptEnabled = true;
        webView.settings.domStorageEnabled = true;
        // Configure Client
        webView.webChromeClient = WebChromeClient()
        // The client is set before loadUrl, so errors from the first load are logged too.
        webView.webViewClient = LoggingWebViewClient()
        // Start loading URL
        webView.loadUrl(wikiURL)
    }
}
