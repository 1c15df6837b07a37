package io.supportvector.client.models

import r.h.a.q_2

/**
 * Same single-field shape as AppStartRecordingReq, identified by cid alone.
 */
data class AppStopRecordingReq(
    @q_2(name = "cid") val cid: String,
)
