package io.supportvector.client.models

import r.h.a.q_2

/**
 * url is the only field and cannot be null or omitted.
 */
data class AppWechatJsconfigReq(
    @q_2(name = "url") val url: String,
)
