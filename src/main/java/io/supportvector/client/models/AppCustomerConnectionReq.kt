/*
 * JSON request that carries a code string and a screen boolean flag.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppCustomerConnectionReq(

    @Json(name = "code") val code: kotlin.String,
    @Json(name = "screen") val screen: kotlin.Boolean
)
