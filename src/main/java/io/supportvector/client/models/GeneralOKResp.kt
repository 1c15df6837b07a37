/*
 * Maps a response whose only key is result onto one string.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class GeneralOKResp(
    @Json(name = "result")
    val result: String
)
