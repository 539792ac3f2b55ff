/*
 * Tests the page opened from the first tab's water entry, which vibrates the phone and plays a
 * bundled water sound through PhoneWaterController. setUp gives ShadowMediaPlayer media info for
 * any data source and records every player it creates in players. It also clears the controller's
 * static mediaPlayer so that no player carries over from an earlier test. The tests then read the
 * shadow vibrator and that player to check start, stop, back and silent ringer mode.
 */
package com.zennora.king.fragment

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import android.view.View
import com.xky.hxsjzl.R
import com.zennora.king.KingTestSupport.idle
import com.zennora.king.KingTestSupport.launchHome
import com.zennora.king.KingTestSupport.top
import com.zennora.king.water.PhoneWaterController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PhoneWaterFragmentTest {

    /**
     * Read through getters on each use, so every test sees its own application and its own shadow
     * vibrator.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val vibrator get() = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    private val players = ArrayList<MediaPlayer>()

    @Before
    fun setUp() {
        // the player reads assets/water.mp3 through its file descriptor
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The controller's player is static and shared across tests, so it is reset here.
        PhoneWaterController.mediaPlayer = null
    }

    private fun openWater(): Pair<aa.w001.MainActivity, View> {
        val (activity, home) = launchHome()
        home.fragments[0].requireView().findViewById<View>(R.id.layout_fun_water).performClick()
        idle()
        return activity to (top(activity) as PhoneWaterFragment).requireView()
    }

    @Test
    fun startVibratesAndPlaysTheWaterSoundOnTheRingStreamAndStopEndsBoth() {
        val (_, page) = openWater()
        page.findViewById<View>(R.id.tv_start).performClick()
        val player = PhoneWaterController.mediaPlayer!!
        assertTrue(vibrator.isVibrating)
        assertTrue(player.isPlaying)
        // The sound goes to the ring stream, so the ringer volume applies rather than the media
        // volume.
        assertEquals(AudioManager.STREAM_RING, shadowOf(player).theAudioStreamType)
        // Confirms the bundled asset has content, because the shadow player would accept any
        // source.
        assertTrue(context.assets.openFd("water.mp3").length > 0)

        page.findViewById<View>(R.id.tv_stop).performClick()
        assertFalse(vibrator.isVibrating)
        // END is the state after release(), not merely after stop(), so stop frees the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun backStopsTheSoundAndLeaves() {
        val (activity, page) = openWater()
        page.findViewById<View>(R.id.tv_start).performClick()
        val player = PhoneWaterController.mediaPlayer!!
        page.findViewById<View>(com.zennora.king.R.id.iv_back).performClick()
        idle()
        assertTrue(top(activity) is KingMainFragment)
        assertFalse(vibrator.isVibrating)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun silentModeStartsTheSoundWithoutVibration() {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode = AudioManager.RINGER_MODE_SILENT
        val (_, page) = openWater()
        page.findViewById<View>(R.id.tv_start).performClick()
        assertFalse(vibrator.isVibrating)
        assertTrue(PhoneWaterController.mediaPlayer!!.isPlaying)
    }

    @Test
    fun stopBeforeStartDoesNothing() {
        val (activity, page) = openWater()
        page.findViewById<View>(R.id.tv_stop).performClick()
        assertFalse(vibrator.isVibrating)
        assertNull(PhoneWaterController.mediaPlayer)
        // Stop before start creates no player at all and leaves the page open.
        assertTrue(players.isEmpty())
        assertTrue(top(activity) is PhoneWaterFragment)
    }
}
