package io.supportvector.client.models

import r.h.a.q_2

/**
 * date and time are separate unparsed Strings; every field is required and none has a default.
 */
data class AppointmentInfo(
    @q_2(name = "id") val id:String,
    @q_2(name = "title") val title:String,
    @q_2(name = "date") val date:String,
    @q_2(name = "time") val time:String,
    @q_2(name = "brand") val brand:String,
    @q_2(name = "category") val category:String,
    @q_2(name = "model") val model:String,
    @q_2(name = "supportType") val supportType:String,
    @q_2(name = "desc") val desc:String,
)
