package utils

import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {
/**
 * JSONArray 转 List
 * @param json JSONArray 数据
 * @return List<Any>
 */
fun toList(json: JSONArray): List<Any> {
	val sequence = json.asSequence()
	val list = ArrayList<Any>()
	for (item in sequence) {
		// Nested arrays and objects are converted recursively, so the result contains no JSON
		// types except scalar values.
		val value = when(item) {
			is JSONArray -> toList(item)
			is JSONObject -> toMap(item)
			else -> item
		}
		list.add(value)
	}
	return list
}

/**
 * JSONObject 转 Map
 * @param json JSONObject 数据
 * @return Map<String, Any>
 */
fun toMap(json: JSONObject): Map<String, Any> {
	val sequence = json.asSequence()
	// LinkedHashMap keeps keys in the order the sequence returns them.
	val map = LinkedHashMap<String, Any>()
	for ((k, v) in sequence) {
		val value = when(v) {
			is JSONObject -> toMap(v)
			is JSONArray -> toList(v)
			else -> v
		}
		map[k] = value
	}
	return map
}
}
