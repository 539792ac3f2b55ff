/*
 * Lets a JSONObject be walked as a sequence of key/value pairs: each iterator() call builds a
 * fresh JsonKeyIterator over keys(), and next() fetches each value by its key.
 */
package utils

import org.json.JSONObject

/**
 * Json 支持 Sequence 迭代
 * @receiver JSONObject 数据
 * @return Sequence<Pair<String, Any>> 序列对
 */
fun JSONObject.asSequence(): Sequence<Pair<String, Any>> {

	class JsonKeyIterator :Iterator<Pair<String, Any>> {

		val keys : Iterator<String> = this@asSequence.keys()

		override fun hasNext(): Boolean {
			return keys.hasNext()
		}

		override fun next(): Pair<String, Any> {
			val s = keys.next()
			return Pair(s, this@asSequence[s])
		}

	}

	return object : Sequence<Pair<String, Any>> {
		override fun iterator(): Iterator<Pair<String, Any>> {
			return JsonKeyIterator()
		}
	}
}
