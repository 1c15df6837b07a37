package io.supportvector.client.models

import r.h.a.q_2

/**
 * type is a free String; no set of allowed values is enforced.
 */
data class AppWebPreUploadReq(
    @q_2(name = "type") val type: String,
)
