/*
 * Checks ObjectUtils.isEmpty on primitive arrays: a zero-length IntArray is empty, and a
 * one-element ByteArray is not.
 */
package com.lib.common.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ObjectUtilsTest {
    @Test
    fun primitiveArraysAreEmptyOnlyWithoutElements() {
        assertTrue(ObjectUtils.isEmpty(IntArray(0)))
        assertFalse(ObjectUtils.isEmpty(byteArrayOf(1)))
    }
}
