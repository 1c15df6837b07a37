package io.supportvector.client.models

import r.h.a.q_2

/**
 * timestamp is declared as a String, not a number, so no numeric parsing happens.
 */
data class AppWechatJsconfigRes(
    @q_2(name = "appId") val appId: String,
    @q_2(name = "timestamp") val timestamp: String,
    @q_2(name = "nonceStr") val nonceStr: String,
    @q_2(name = "signature") val signature: String,
)
