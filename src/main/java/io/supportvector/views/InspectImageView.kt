/*
 * Inflates the image layout and exposes its zoomable PhotoView as a property for displaying
 * images.
 */
package io.supportvector.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.github.chrisbanes.photoview.PhotoView
import io.supportvector.apps.sv.R

class InspectImageView @JvmOverloads constructor(
    context: Context, attr: AttributeSet,
) : LinearLayout(context, attr) {
    lateinit var photoView: PhotoView


    init {
        inflate(context, R.layout.view_inspect_image, this)

        photoView = findViewById(R.id.ii_photo_view)
    }

}
