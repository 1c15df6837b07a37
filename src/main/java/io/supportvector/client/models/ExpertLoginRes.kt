/*
 * Reads the username, display name and language from a login response as non-null strings.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ExpertLoginRes(
    @Json(name = "username")
    val username: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "language")
    val language: String
)
