/*
 * Repeats the Product fields and adds the wiki groups and the response language.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

/**
 * Both arrays make the generated equals compare by reference, so two decoded responses with
 * identical content are still unequal.
 */
data class ProductWikiResp(
    @Json(name = "product_id")
    val productId: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "photo")
    val photo: String,
    @Json(name = "brand")
    val brand: String,
    @Json(name = "wiki_languages")
    val wikiLanguages: Array<String>,
    @Json(name = "groups")
    val groups: Array<WikiGroup>,
    @Json(name = "language")
    val language: String
)
