/*
 * Moshi adapter for LocalDate that uses ISO year-month-day text with no time or offset. Malformed
 * input throws DateTimeParseException.
 */
package io.supportvector.client.infrastructure

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LocalDateAdapter {
    @FromJson
    fun fromJson(value: String): LocalDate = LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
    @ToJson
    fun toJson(value: LocalDate): String  = DateTimeFormatter.ISO_LOCAL_DATE.format(value)
}
