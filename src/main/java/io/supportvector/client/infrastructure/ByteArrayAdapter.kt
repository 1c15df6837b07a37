/*
 * Moshi adapter that maps byte arrays to JSON strings as UTF-8 text, not Base64.
 */
package io.supportvector.client.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ByteArrayAdapter {
    @FromJson
    fun fromJson(data: String): ByteArray = data.toByteArray()
    @ToJson
    fun toJson(data: ByteArray): String  = String(data)
}
