/*
 * JSON request that names an appointment by its appointment_id string.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppExpertConnectionReq(

    @Json(name = "appointment_id") val appointmentId: kotlin.String
)
