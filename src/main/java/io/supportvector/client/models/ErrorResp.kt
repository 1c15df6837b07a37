/*
 * Maps the error and message keys of an error body onto two strings.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ErrorResp(
    @Json(name = "error")
    val error: String,
    @Json(name = "message")
    val message: String
)
