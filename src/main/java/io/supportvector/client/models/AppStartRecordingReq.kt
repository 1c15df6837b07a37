package io.supportvector.client.models

import r.h.a.q_2

/**
 * Carries only the cid, a required non-null String with no default.
 */
data class AppStartRecordingReq(
    @q_2(name = "cid") val cid: String,
)
