/*
 * Crops a bitmap to a square taken from its top-left corner, draws it into an RGB_565 bitmap, and
 * returns that square encoded as JPEG at quality 100. The source can be recycled once it has been
 * drawn, and the working bitmap is recycled after encoding.
 */
package com.share.module.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import java.io.ByteArrayOutputStream

object BitmapCompressor {
    fun compressBitmap(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        var height = 0
        var width = 0
        // The side is the shorter dimension: a 1080x1920 source gives a 1080x1080 square.
        if (bmp.height > bmp.width) {
            height = bmp.width
            width = height
        } else {
            width = bmp.height
            height = width
        }

        val localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val localCanvas = Canvas(localBitmap)

        while (true) {
            // Source and destination rects match, so pixels are copied unscaled.
            localCanvas.drawBitmap(
                bmp,
                Rect(0, 0, width, height),
                Rect(0, 0, width, height), null
            )
            // The copy already holds the pixels, so recycling the source here does not affect the
            // output.
            if (needRecycle)
                bmp.recycle()
            val localByteArrayOutputStream = ByteArrayOutputStream()
            localBitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                localByteArrayOutputStream
            )
            localBitmap.recycle()
            val arrayOfByte = localByteArrayOutputStream.toByteArray()
            try {
                localByteArrayOutputStream.close()
                return arrayOfByte
            } catch (e: Exception) {
                height = bmp.height
                width = bmp.height
            }

        }
    }
}
