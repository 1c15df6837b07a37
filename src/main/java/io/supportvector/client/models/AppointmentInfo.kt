/*
 * Flat Moshi-mapped record of nine required strings whose JSON keys match the property names
 * exactly.
 */
package io.supportvector.client.models

import com.squareup.moshi.Json

data class AppointmentInfo(
    @Json(name = "id") val id:String,
    @Json(name = "title") val title:String,
    @Json(name = "date") val date:String,
    @Json(name = "time") val time:String,
    @Json(name = "brand") val brand:String,
    @Json(name = "category") val category:String,
    @Json(name = "model") val model:String,
    @Json(name = "supportType") val supportType:String,
    @Json(name = "desc") val desc:String,
)
