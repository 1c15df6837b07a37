/*
 * JSON login request that pairs a phone number with a code string.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppLoginReq(

    @Json(name = "phone") val phone: kotlin.String,
    @Json(name = "code") val code: kotlin.String
)
