/*
 * JSON request with a single string serialized under the key type.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppPreUploadReq(

    @Json(name = "type") val type: kotlin.String
)
