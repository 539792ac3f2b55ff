/*
 * Plays a one-shot alert made of an optional vibration and an optional water.mp3 sound, each gated
 * by a preference that defaults to on. The single shared mediaPlayer holds the current player.
 * playWaterRing releases any previous player before it builds a new one, and releaseMediaPlayer
 * stops the vibration and frees the player. Both methods catch exceptions and do not rethrow them.
 */
package com.zennora.king.water

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import com.lib.common.BaseApplication
import com.lib.common.Kue
import configs.getPrefs
import timber.log.Timber
import utils.WaterUtils

object PhoneWaterController {
    private val TAG = "WaterRingUtils"

    var mediaPlayer: MediaPlayer? = null
    fun playWaterRing() {
        try {
            releaseMediaPlayer()
            //播放震动
            if (getPrefs(Kue.context).getBoolean("vibrate_open", true)) {
                val audioManager =
                    BaseApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val ringerMode = audioManager.ringerMode
                // Vibration is skipped only in silent mode, so normal and vibrate modes both
                // vibrate.
                if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    WaterUtils.vibrate()
                }
            }

            //播放声音
            if (getPrefs(Kue.context).getBoolean("ring_open", true)) {
                val player = MediaPlayer()
                val afd = BaseApplication.instance.assets.openFd("water.mp3")
                // The offset and length are needed because the asset descriptor points into a
                // larger file.
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                player.setAudioStreamType(AudioManager.STREAM_RING)
                player.setLooping(false)
                mediaPlayer = player
                mediaPlayer!!.setOnErrorListener(MediaErrorListener)
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            }
        } catch (t: Throwable) {
            Timber.tag(TAG).d(t)
        }
    }

    /**
     * 释放播放器
     */
    fun releaseMediaPlayer() {
        try {
            WaterUtils.stopVibration()
            // If stop, reset or release throws, the catch swallows it and the field below keeps
            // the old player.
            mediaPlayer?.apply {
                if (isPlaying) {
                    stop()
                    reset()
                    release()
                    // Released already: stopping again would throw and skip the null below.
                    return@apply
                }
                stop()
                reset()
                release()
            }
            mediaPlayer = null
        } catch (t: Throwable) {
        }

    }

}
