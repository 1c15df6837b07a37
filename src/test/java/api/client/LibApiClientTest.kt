/*
 * Unit tests for the API client's helpers and its shared Moshi instance. Each test feeds known
 * values and checks the exact text that comes back.
 */
package api.client

import io.supportvector.client.models.AppWechatJsconfigRes
import io.supportvector.client.models.Product
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.OffsetTime
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID

class LibApiClientTest {
    private val moshi = Serializer.getMoshi()

    @Test
    fun parameterToStringFormatsEachKindOfValue() {
        // Passes null as the first argument, so only the value decides the text.
        val p = { v: Any? -> ApiClient.parameterToString(null, v) }
        assertEquals("", p(null))
        // Arrays and lists print as brackets with commas and no spaces, and a null element prints
        // as null.
        assertEquals("[1,2]", p(arrayOf(1, 2)))
        assertEquals("[a,null]", p(listOf("a", null)))
        // Date(0) is the epoch, printed in UTC with milliseconds.
        assertEquals("1970-01-01T00:00:00.000Z", p(Date(0)))
        assertEquals("10:15:00", p(LocalTime.of(10, 15)))
        assertEquals("10:15:00+08:00", p(OffsetTime.of(10, 15, 0, 0, ZoneOffset.ofHours(8))))
        assertEquals("7", p(7))
    }

    @Test
    fun guessContentTypeFromFileFallsBackToOctetStream() {
        assertEquals("image/png", ApiClient.guessContentTypeFromFile(null, File("a/photo.png")))
        // An extension with no known type gets the generic binary type.
        assertEquals("application/octet-stream", ApiClient.guessContentTypeFromFile(null, File("notes.svlog")))
    }

    @Test
    fun formatCollectionSplitsMultiAndJoinsOtherFormats() {
        val f = { format: String -> CollectionFormats.formatCollection(listOf(1, 2), format, ToStringMapper.INSTANCE) }
        // Only multi keeps one string per element; every other format joins into a single string.
        assertEquals(listOf("1", "2"), f("multi"))
        assertEquals(listOf("1,2"), f("csv"))
        assertEquals(listOf("1\t2"), f("tsv"))
        assertEquals(listOf("1|2"), f("pipe"))
        assertEquals(listOf("1 2"), f("space"))
        assertEquals(listOf("12"), f("other"))
    }

    @Test
    fun serializerAdaptersRoundTrip() {
        // Checks both directions, so each adapter must write exactly json and read it back to an
        // equal value.
        fun <T> check(type: Class<T>, value: T?, json: String) {
            assertEquals(json, moshi.adapter(type).toJson(value))
            assertEquals(value, moshi.adapter(type).fromJson(json))
        }
        check(Date::class.java, Date(1000), "\"1970-01-01T00:00:01.000Z\"")
        check(Date::class.java, null, "null")
        check(OffsetDateTime::class.java, OffsetDateTime.of(2020, 1, 2, 3, 4, 5, 0, ZoneOffset.UTC), "\"2020-01-02T03:04:05Z\"")
        check(LocalDateTime::class.java, LocalDateTime.of(2020, 1, 2, 3, 4, 5), "\"2020-01-02T03:04:05\"")
        check(LocalDate::class.java, LocalDate.of(2020, 1, 2), "\"2020-01-02\"")
        // UUID(1, 2) sets the high and low 64 bits, hence 0001 and 000000000002 in its last
        // groups.
        check(UUID::class.java, UUID(1, 2), "\"00000000-0000-0001-0000-000000000002\"")
        // Byte arrays are written as the text they hold, not as base64.
        assertEquals("\"hi\"", moshi.adapter(ByteArray::class.java).toJson("hi".toByteArray()))
        assertArrayEquals("hi".toByteArray(), moshi.adapter(ByteArray::class.java).fromJson("\"hi\""))
    }

    @Test
    fun modelsOfBothGroupsUseTheirJsonNames() {
        // Parsing and then writing must give back the input exactly, so every field name and the
        // field order survive.
        fun <T> roundTrip(type: Class<T>, json: String) = assertEquals(json, moshi.adapter(type).run { toJson(fromJson(json)) })
        roundTrip(AppWechatJsconfigRes::class.java, """{"appId":"a","timestamp":"1","nonceStr":"n","signature":"s"}""")
        // Product uses snake_case names such as product_id, unlike the camelCase response above.
        roundTrip(Product::class.java, """{"product_id":"p","name":"n","photo":"f","brand":"b","wiki_languages":["en"]}""")
    }
}
