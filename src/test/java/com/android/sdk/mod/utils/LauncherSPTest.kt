/*
 * Checks that setting LauncherSP.firstRunTimeAlias after saveFirstRunTime leaves firstRunTime at
 * the value read back right after saving.
 */
package com.android.sdk.mod.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherSPTest {
    @Test
    fun theAliasDoesNotReplaceASavedFirstRunTime() {
        LauncherSP.saveFirstRunTime(1_000L)
        // The saved value is read back rather than assumed to be 1000, and the alias is set 5000
        // past it.
        val saved = LauncherSP.firstRunTime
        LauncherSP.firstRunTimeAlias = saved + 5_000L
        assertEquals(saved, LauncherSP.firstRunTime)
    }
}
