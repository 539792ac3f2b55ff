package com.cp.sdk.common.utils

import org.json.JSONObject

/**
 * Turns a map into a JSON object string.
 */
class SimpleJson {
    fun fromHashMap(map: HashMap<*, *>): String {
        val json = JSONObject()
        for ((key, value) in map) {
            // Values wrap() cannot convert come back null, and put() then drops the key.
            json.put(key.toString(), JSONObject.wrap(value))
        }
        return json.toString()
    }
}
