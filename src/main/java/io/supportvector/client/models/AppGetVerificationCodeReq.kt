/*
 * JSON request body that carries only a phone number string.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppGetVerificationCodeReq(

    @Json(name = "phone") val phone: kotlin.String
)
