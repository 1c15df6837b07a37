/*
 * Carries the username and password, written under matching JSON keys.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ExpertLoginReq(
    @Json(name = "username")
    val username: String,
    @Json(name = "password")
    val password: String
)
