/*
 * Plays the default notification sound once through a single MediaPlayer held in player, releasing
 * any earlier player first.
 */
package utils

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import com.lib.common.BaseApplication
import timber.log.Timber

/**
 * Sound effect asked for by the H5 page: the device's notification sound, played once.
 */
object RingUtils {
    private var player: MediaPlayer? = null

    fun startRing() {
        try {
            // Releasing before replacing stops an earlier sound that may still be playing.
            player?.release()
            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            mediaPlayer.setDataSource(
                BaseApplication.instance,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            mediaPlayer.setOnCompletionListener {
                it.release()
                // Clears the field only if no newer player has replaced this one in the meantime.
                if (player === it) player = null
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (t: Throwable) {
            // A failure is only logged; the player stays set until the next call releases it.
            Timber.tag("RingUtils").d(t)
        }
    }
}
