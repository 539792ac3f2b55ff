/*
 * Checks that ScreenUtils.ONE_DP_PX equals the display density once a BaseActivity has been
 * created under the xxhdpi qualifier.
 */
package com.lib.common.util

import com.lib.common.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ScreenUtilsTest {
    @Test
    fun oneDpIsTheDensityWithAnActivityInFront() {
        Robolectric.buildActivity(BaseActivity::class.java).setup()
        // xxhdpi is 480 dpi, so one dp is 480 / 160 = 3 px.
        assertEquals(3f, ScreenUtils.ONE_DP_PX, 0.01f)
    }
}
