/*
 * The products array is nullable and defaults to null, so callers must check it.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class HomepageResp(
    @Json(name = "products")
    val products: Array<Product>? = null
)
