package app.binding;

import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Holder for a frame and its WebView, with no rebind or dirty-flag state.
 */
public final class WebViewContainerBinding  {

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final WebView webView;

  public WebViewContainerBinding(FrameLayout root, WebView webView) {
    this.root = root;
    this.webView = webView;
  }
}
