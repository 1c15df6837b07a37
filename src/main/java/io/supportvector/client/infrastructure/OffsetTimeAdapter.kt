/*
 * Lets Moshi read and write OffsetTime values as ISO time strings with an offset.
 */
package io.supportvector.client.infrastructure

import java.time.OffsetTime
import java.time.format.DateTimeFormatter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Times with an offset travel as HH:mm[:ss]+hh:mm text; any other shape throws
 * DateTimeParseException.
 */
class OffsetTimeAdapter {
    @FromJson
    fun fromJson(value: String): OffsetTime = OffsetTime.parse(value, DateTimeFormatter.ISO_OFFSET_TIME)
    /**
     * Writes 10:15 at +08:00 as "10:15:00+08:00", and writes a zero offset as Z.
     */
    @ToJson
    fun toJson(value: OffsetTime): String = DateTimeFormatter.ISO_OFFSET_TIME.format(value)
}
