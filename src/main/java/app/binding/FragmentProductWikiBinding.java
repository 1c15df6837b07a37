/*
 * Inflates the product wiki layout and keeps its root frame and the WebView inside it as fields,
 * so callers reach both without looking them up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.supportvector.apps.sv.R;

/**
 * Holder for a frame and its WebView, with no rebind or dirty-flag state.
 */
public final class FragmentProductWikiBinding  {

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final WebView wikiWebview;

  public FragmentProductWikiBinding(FrameLayout root, WebView webView) {
    this.root = root;
    this.wikiWebview = webView;
  }

  @NonNull
  public static FragmentProductWikiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The cast needs the view returned by inflate to be a FrameLayout, or ClassCastException is
    // thrown. The WebView is then searched for beneath that view.
    FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_product_wiki, parent, attachToParent);
    return new FragmentProductWikiBinding(root, root.findViewById(R.id.wiki_webview));
  }
}
