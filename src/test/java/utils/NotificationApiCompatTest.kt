/*
 * Builds a notification through NotificationApiCompat.Builder with a channel id, a channel name
 * and a small icon, and posts it with id 7. It then reads the notification back from Robolectric's
 * NotificationManager shadow to check the channel, the texts, the ongoing flag, the accent colour
 * and the channel that was created.
 */
package utils

import android.app.Notification
import android.app.NotificationManager
import com.zm.libSettings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationApiCompatTest {

    @Test
    fun builtNotificationIsPostedOnItsOwnChannel() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)

        NotificationApiCompat.Builder(app, manager, "clean", "清理提醒", R.drawable.ic_percent_50)
            .setContentTitle("发现垃圾")
            .setContentText("点击清理")
            .setOngoing(true)
            .setColorPrimary()
            .build()
            .notify(7)

        val posted = shadowOf(manager).getNotification(7)
        assertEquals("clean", posted.channelId)
        assertEquals("发现垃圾", posted.extras.getString(Notification.EXTRA_TITLE))
        // The text is stored as a CharSequence, so it is converted to a String for the comparison.
        assertEquals("点击清理", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Ongoing is a bit in flags, so it is tested by masking.
        assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(app.getColor(R.color.colorPrimary), posted.color)
        assertEquals("清理提醒", manager.getNotificationChannel("clean").name)
    }
}
