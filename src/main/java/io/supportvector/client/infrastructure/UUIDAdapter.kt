/*
 * Moshi adapter that maps UUIDs to canonical strings. Malformed text throws
 * IllegalArgumentException.
 */
package io.supportvector.client.infrastructure

import java.util.UUID

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class UUIDAdapter {
    @FromJson
    fun fromJson(s: String): UUID = UUID.fromString(s)
    @ToJson
    fun toJson(uuid: UUID): String  = uuid.toString()
}
