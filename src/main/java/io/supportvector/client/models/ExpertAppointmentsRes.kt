/*
 * Wraps the appointments array found in an expert appointments response body.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class ExpertAppointmentsRes(
    @Json(name = "appointments")
    val appointments: Array<AppointmentInfo>
)
