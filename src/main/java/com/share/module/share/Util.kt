package com.share.module.share

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object Util {
    /**
     * JPEG bytes of bmp no larger than maxBytes (WeChat's thumbnail limit): the quality is lowered
     * step by step, then the picture is halved until it fits.
     */
    fun compressThumbnail(bmp: Bitmap, maxBytes: Int): ByteArray {
        var bitmap = bmp
        var quality = 100
        while (true) {
            val output = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
            // Stops at 1x1 even when still too large, so the loop always ends.
            if (output.size() <= maxBytes || (bitmap.width <= 1 && bitmap.height <= 1)) {
                return output.toByteArray()
            }
            // Quality goes 100, 90 … 10. From then on, each pass halves width and height at
            // quality 10.
            if (quality > 10) {
                quality -= 10
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 2), maxOf(1, bitmap.height / 2), true)
            }
        }
    }
}
