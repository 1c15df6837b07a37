/*
 * Body carrying one url string, which Moshi writes under the JSON key url.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppWechatJsconfigReq(
    @Json(name = "url") val url: String,
)
