/*
 * Describes one product by id, name, photo, brand and its wiki_languages array.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

/**
 * The array field makes the generated equals and hashCode compare it by reference, not content.
 */
data class Product(
    @Json(name = "product_id")
    val productId: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "photo")
    val photo: String,
    @Json(name = "brand")
    val brand: String,
    @Json(name = "wiki_languages")
    val wikiLanguages: Array<String>
)
