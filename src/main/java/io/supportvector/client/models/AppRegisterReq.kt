/*
 * Request body of an email and a password, with Moshi JSON keys matching the property names.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppRegisterReq(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String,
)
