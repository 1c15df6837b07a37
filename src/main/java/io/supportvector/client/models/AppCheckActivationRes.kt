/*
 * JSON response that holds a single integer under the key status.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppCheckActivationRes(

    @Json(name = "status") val status: kotlin.Int
)
