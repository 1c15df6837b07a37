/*
 * Holds the Moshi-mapped array of Product objects read from the "products" JSON key.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ProductsResp(
    @Json(name = "products") val products: Array<Product>
)
