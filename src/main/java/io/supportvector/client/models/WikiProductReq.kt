/*
 * Moshi model that pairs a product_id with a language, mapping both from JSON strings.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiProductReq(
    @Json(name = "product_id") val productId: String,
    @Json(name = "language") val language: String
)
