/*
 * Same shape as the expert connection request: one appointment_id string.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppJoinAppointmentSessionReq(

    @Json(name = "appointment_id") val appointmentId: kotlin.String
)
