/*
 * Checks that opening /module_mine/normal as a user who has already agreed makes the page record
 * an ad time. The agreement flag and a zero ad time are both set before navigation, so the page
 * sees them when it starts, and any non-zero time read afterwards came from opening it.
 */
package com.brivotra.module.mine.component

import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.lib.common.Kue
import com.lib.common.router.RouteNavigator
import configs.preferences
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NromalMineFragmentTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun theDialogAdLoadsForAUserWhoAgreed() {
        val activity = launchHome()
        // what the agreement dialog records when the user agrees
        Kue.context.preferences.edit().putBoolean("isShowedUserAgreement", true).apply()
        RouteNavigator.adTimer.recordTime(0L)

        activity.mRouter!!.navigate("/module_mine/normal")

        assertTrue(activity.mRouter!!.currentFragment is NromalMineFragment)
        assertNotEquals(0L, RouteNavigator.adTimer.lastTime)
    }
}
