/*
 * Holds one wiki page's content string, the lowest level of the nesting under WikiSection.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiPage (
    @Json(name = "content") val content: String,
    )
