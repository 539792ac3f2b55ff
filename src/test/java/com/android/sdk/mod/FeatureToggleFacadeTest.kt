/*
 * Checks that FeatureToggleFacade's switches act independently: after enabling fifteen and
 * disabling sixteen, FeatureSwitch.instance reports fifteen on and sixteen off.
 */
package com.android.sdk.mod

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reporting.FeatureSwitch

@RunWith(RobolectricTestRunner::class)
class FeatureToggleFacadeTest {
    @Test
    fun disablingFeatureSixteenLeavesFeatureFifteenAsSet() {
        FeatureToggleFacade.enableFeatureFifteen()
        FeatureToggleFacade.disableFeatureSixteen()
        assertTrue(FeatureSwitch.instance.isFeatureOn(15))
        assertFalse(FeatureSwitch.instance.isFeatureOn(16))
    }
}
