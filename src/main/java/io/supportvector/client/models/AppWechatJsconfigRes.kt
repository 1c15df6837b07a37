/*
 * Response of four strings that Moshi reads from keys spelled exactly as the properties; timestamp
 * is typed as a String.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppWechatJsconfigRes(
    @Json(name = "appId") val appId: String,
    @Json(name = "timestamp") val timestamp: String,
    @Json(name = "nonceStr") val nonceStr: String,
    @Json(name = "signature") val signature: String,
)
