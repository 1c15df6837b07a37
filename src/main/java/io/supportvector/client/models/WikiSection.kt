/*
 * Middle level of the wiki tree: a titled section that lists WikiPage items and sits inside a
 * WikiGroup.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiSection (
    @Json(name = "title") val title: String,
    @Json(name = "pages") val pages: Array<WikiPage>,
)
