/*
 * Checks that JsonConverter.toMap turns a JSONObject into plain Kotlin maps and lists, including
 * nested objects and arrays.
 */
package utils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonConverterTest {

    @Test
    fun nestedJsonBecomesPlainMapsAndLists() {
        val map = JsonConverter.toMap(JSONObject("""{"a":1,"b":{"c":[1,{"d":"e"}]},"f":"g"}"""))
        assertEquals(mapOf("a" to 1, "b" to mapOf("c" to listOf(1, mapOf("d" to "e"))), "f" to "g"), map)
        // Map equality ignores order, so this line separately checks that the keys keep their JSON
        // order.
        assertEquals(listOf("a", "b", "f"), map.keys.toList())
    }
}
