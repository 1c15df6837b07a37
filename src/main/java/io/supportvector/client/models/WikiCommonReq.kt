/*
 * Moshi model whose only field, language, maps to the "language" JSON key.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class WikiCommonReq(
    @Json(name = "language") val language: String
)
