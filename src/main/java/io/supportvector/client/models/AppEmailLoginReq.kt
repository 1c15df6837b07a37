/*
 * JSON login request body with email and password as strings.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppEmailLoginReq(

    @Json(name = "email") val email: kotlin.String,
    @Json(name = "password") val password: kotlin.String
)
