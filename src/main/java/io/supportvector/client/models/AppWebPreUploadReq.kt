/*
 * Single-field body whose type string Moshi writes under the JSON key type.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppWebPreUploadReq(
    @Json(name = "type") val type: String,
)
