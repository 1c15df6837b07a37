/*
 * Moshi adapter for LocalDateTime that uses ISO date-time text with no offset. Text that carries
 * an offset or zone throws DateTimeParseException.
 */
package io.supportvector.client.infrastructure

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LocalDateTimeAdapter {
    @FromJson
    fun fromJson(value: String): LocalDateTime = LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    @ToJson
    fun toJson(value: LocalDateTime): String  = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value)
}
