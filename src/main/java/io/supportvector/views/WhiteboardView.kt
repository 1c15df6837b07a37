/*
 * Inflates a wiki view and an image view into one frame and shows at most one of them, keeping the
 * current choice in mediaType. center loads a page and showImage loads a picture through Glide.
 * Both first go through show, which switches visibility.
 */
package io.supportvector.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.widgets.MediaType
import com.bumptech.glide.Glide
import io.supportvector.apps.sv.R

/**
 * Shows what the peer shares: a wiki page or an image, one at a time.
 */
class WhiteboardView @JvmOverloads constructor(
    context: Context, attr: AttributeSet,
) : FrameLayout(context, attr) {

    /**
     * Until center or showImage runs, both views keep the visibility the layout gave them.
     */
    var mediaType = MediaType.NONE

    val wikiView: DisplayWikiView

    val imageView: InspectImageView

    init {
        inflate(context, R.layout.view_whiteboard, this)

        wikiView = findViewById(R.id.wb_wiki)
        imageView = findViewById(R.id.wb_image)
    }

    /**
     * Loads the wiki page; WikiWebViewClient hands info to the page once the url has loaded.
     */
    fun center(url: String, info: String) {
        show(MediaType.WIKI)
        wikiView.url = url
        wikiView.content = info
        wikiView.webView.loadUrl(url)
    }

    fun showImage(url: String) {
        show(MediaType.IMAGE)
        Glide.with(context).load(url).into(imageView.photoView)
    }

    private fun show(type: MediaType) {
        mediaType = type
        // Any type other than WIKI or IMAGE, such as NONE, hides both views.
        wikiView.visibility = if (type == MediaType.WIKI) VISIBLE else GONE
        imageView.visibility = if (type == MediaType.IMAGE) VISIBLE else GONE
    }
}
