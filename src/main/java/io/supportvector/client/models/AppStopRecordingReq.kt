/*
 * Same shape as AppStartRecordingReq: a single non-null cid under the JSON key cid.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppStopRecordingReq(
    @Json(name = "cid") val cid: String,
)
