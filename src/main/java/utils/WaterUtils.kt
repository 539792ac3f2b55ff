/*
 * Starts a repeating vibration through the system vibrator and cancels it on request, looking up
 * the service anew on each call.
 */
package utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.lib.common.BaseApplication

/**
 * Vibration for the phone-water screen: pulses repeat until stopVibration.
 */
object WaterUtils {
    // 1 s on, 0.3 s off; repeated from index 0.
    private val PATTERN = longArrayOf(0L, 1000L, 300L)

    /**
     * Null when the service is absent or is not a Vibrator; both calls then do nothing.
     */
    private fun vibrator(): Vibrator? =
        BaseApplication.instance.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    fun vibrate() {
        val vibrator = vibrator() ?: return
        if (!vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the pattern is wrapped in a waveform effect; older versions take the
            // same pattern and repeat index directly.
            vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(PATTERN, 0)
        }
    }

    fun stopVibration() {
        vibrator()?.cancel()
    }
}
