package app.widgets;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

import io.supportvector.views.DisplayWikiView;

public final class WikiWebViewClient extends WebViewClient {
    public final DisplayWikiView wikiView;

    public WikiWebViewClient(DisplayWikiView wikiView) { this.wikiView = wikiView; }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Content is sent only when the finished URL is the one the view loaded. Objects.equals
        // is null-safe, so two nulls also match.
        if (Objects.equals(url, this.wikiView.url))
            this.wikiView.postMessage(this.wikiView.content);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Errors are only printed. This overload takes the older int-code callback, and the one
        // below takes the request-based form.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        String message = "onReceivedError: " + description;
        System.out.println(message);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        System.out.println("WebView error: " + webResourceError);
    }

    // Every navigation inside the wiki view is blocked
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }
}
