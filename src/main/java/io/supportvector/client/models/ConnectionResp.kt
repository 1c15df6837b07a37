/*
 * Holds the channel, code, token and integer uid read from a connection response.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ConnectionResp(
    @Json(name = "channel")
    val channel: String,
    @Json(name = "code")
    val code: String,
    @Json(name = "token")
    val token: String,
    @Json(name = "uid")
    val uid: Int
)
