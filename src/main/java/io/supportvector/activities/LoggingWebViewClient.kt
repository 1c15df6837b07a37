/*
 * Logs WebView load errors to standard output while keeping the default handling. Each error
 * callback calls the superclass first and then prints.
 */
package io.supportvector.activities

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class LoggingWebViewClient() : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
    }

    /**
     * This is the older form of the callback, which reports only an integer error code, a
     * description and the failing URL.
     */
    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?){
        super.onReceivedError(view, errorCode, description, failingUrl)
        println("onReceivedError: $description" )
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        println("WebView error: $error")
    }

}
