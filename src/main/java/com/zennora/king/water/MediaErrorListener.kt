/*
 * Logs MediaPlayer errors under the MediaError tag and returns true, marking them handled so no
 * completion callback follows.
 */
package com.zennora.king.water

import android.media.MediaPlayer
import timber.log.Timber

internal object MediaErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Timber.tag("MediaError").d("what = $what mp = $mp extra = $extra")
        return true
    }
}
