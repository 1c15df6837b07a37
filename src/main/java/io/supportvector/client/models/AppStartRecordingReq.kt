/*
 * Moshi-mapped body holding one required cid string under the key cid.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppStartRecordingReq(
    @Json(name = "cid") val cid: String,
)
