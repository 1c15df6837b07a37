package io.supportvector.client.models

import r.h.a.q_2

/**
 * Data class toString prints every property, so logging this object includes the password.
 */
data class AppRegisterReq(
    @q_2(name = "email") val email: String,
    @q_2(name = "password") val password: String,
)
