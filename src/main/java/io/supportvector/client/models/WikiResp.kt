/*
 * Top of the wiki tree: a language plus WikiGroup entries, which nest WikiSection and then
 * WikiPage.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiResp(
    @Json(name = "language") val language: String,
    @Json(name = "groups") val groups: Array<WikiGroup>,
)
