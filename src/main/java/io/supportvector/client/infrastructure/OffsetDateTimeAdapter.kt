/*
 * Moshi adapter for OffsetDateTime that uses ISO text with a required offset such as Z or +02:00.
 * Text without an offset throws DateTimeParseException.
 */
package io.supportvector.client.infrastructure

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class OffsetDateTimeAdapter {
    @FromJson
    fun fromJson(value: String): OffsetDateTime = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    @ToJson
    fun toJson(value: OffsetDateTime): String  = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)
}
