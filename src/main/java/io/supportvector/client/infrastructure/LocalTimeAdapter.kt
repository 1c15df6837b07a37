/*
 * Lets Moshi read and write LocalTime values as ISO local time strings.
 */
package io.supportvector.client.infrastructure

import java.time.LocalTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Times travel as HH:mm[:ss] text; any other shape throws DateTimeParseException.
 */
class LocalTimeAdapter {
    @FromJson
    fun fromJson(value: String): LocalTime = LocalTime.parse(value, DateTimeFormatter.ISO_LOCAL_TIME)
    /**
     * Seconds are always written and fractions only when present, so 10:15 comes out as
     * "10:15:00".
     */
    @ToJson
    fun toJson(value: LocalTime): String = DateTimeFormatter.ISO_LOCAL_TIME.format(value)
}
