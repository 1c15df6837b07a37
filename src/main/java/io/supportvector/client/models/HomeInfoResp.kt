/*
 * Pairs the appointments array with the redirect_url key, exposed as redirectUrl.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class HomeInfoResp(
    @Json(name = "appointments")
    val appointments: Array<AppointmentInfo>,
    @Json(name = "redirect_url")
    val redirectUrl: String
)
