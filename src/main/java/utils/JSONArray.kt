/*
 * Exposes a JSONArray as a lazy Kotlin Sequence that yields its elements in index order.
 */
package utils

import org.json.JSONArray

fun JSONArray.asSequence(): Sequence<Any> {
    return Sequence { JsonArrayIterator(this) }
}

private class JsonArrayIterator(private val array: JSONArray) : Iterator<Any> {
    /**
     * Length is fixed when iteration starts, so later appends are not visited.
     */
    private val indexIterator = (0 until array.length()).iterator()

    override fun next(): Any {
        return array.get(indexIterator.nextInt())
    }

    override fun hasNext(): Boolean {
        return indexIterator.hasNext()
    }
}
