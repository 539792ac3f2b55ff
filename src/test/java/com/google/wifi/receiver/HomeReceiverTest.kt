/*
 * Checks, under Robolectric, how the app answers the system's close-system-dialogs broadcast. With
 * the reason homekey, the activities pushed on ActivityStack are finished and a report tagged with
 * the current scene and the function type's key reaches the test backend; any other reason leaves
 * them open. Each test calls ShellTestSupport.agreedEarlier, launches the main activity, pushes it
 * on the stack, then sends the broadcast and idles the main looper so the receiver has run before
 * the asserts.
 */
package com.google.wifi.receiver

import aa.w001.ShellTestSupport
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import configs.Constants
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import utils.ActivityStack
import utils.ReportKeyMapper

@RunWith(RobolectricTestRunner::class)
class HomeReceiverTest {

    @Test
    fun homeKeyReportsTheOpenFunctionAndFinishesTheStackedActivities() {
        ShellTestSupport.agreedEarlier()
        val activity = ShellTestSupport.launchMain().get()
        ActivityStack.getInstance().pushActivity(activity)
        // The key looked up below comes from this same value 1. It is set back to -1 at the end of
        // the test.
        Constants.functionType = 1
        Constants.scene = "home_test"

        activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        val key = ReportKeyMapper.getTypeCode(1)
        val end = System.nanoTime() + 10_000_000_000L
        var reported = false
        // The report can land after the looper is idle, so the backend's reports are polled every
        // 50 ms for up to 10 s instead of being checked once.
        while (!reported && System.nanoTime() < end) {
            reported = BackendServer.reports.any { report ->
                report.params.values.any { it.contains("ch_home_test") && it.contains(key) }
            }
            if (!reported) Thread.sleep(50)
        }
        assertTrue(reported)
        Constants.functionType = -1
    }

    @Test
    fun otherSystemDialogClosingsLeaveTheActivitiesOpen() {
        ShellTestSupport.agreedEarlier()
        val activity = ShellTestSupport.launchMain().get()
        ActivityStack.getInstance().pushActivity(activity)

        activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(!activity.isFinishing)
    }
}
