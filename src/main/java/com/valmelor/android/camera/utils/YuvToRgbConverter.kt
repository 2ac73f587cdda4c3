/*
 * yuvToRgb fills one IntArray for the whole frame and writes it to the bitmap with a single
 * setPixels call. The at helper turns a row and column into a buffer index for whichever plane it
 * is called on.
 */
package com.valmelor.android.camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image

/** Converts a YUV_420_888 image to ARGB in plain Kotlin, honouring each plane's row and pixel strides. */
class YuvToRgbConverter(context: Context) {
    /**
     * output must be mutable and at least image.width by image.height, because setPixels writes
     * that whole region in one call.
     */
    fun yuvToRgb(image: Image, output: Bitmap) {
        val (yPlane, uPlane, vPlane) = image.planes
        val pixels = IntArray(image.width * image.height)
        for (row in 0 until image.height) {
            for (col in 0 until image.width) {
                val y = yPlane.at(row, col)
                // The chroma planes are subsampled by two in each direction, so pixel (5, 7) reads
                // chroma sample (2, 3); subtracting 128 centres U and V on zero.
                val u = uPlane.at(row / 2, col / 2) - 128
                val v = vPlane.at(row / 2, col / 2) - 128
                // These are the full-range JPEG coefficients. Each channel is clamped to 0..255
                // because, for example, y 250 with v 100 gives 390 for red.
                pixels[row * image.width + col] = Color.rgb(
                    (y + 1.402f * v).toInt().coerceIn(0, 255),
                    (y - 0.344136f * u - 0.714136f * v).toInt().coerceIn(0, 255),
                    (y + 1.772f * u).toInt().coerceIn(0, 255)
                )
            }
        }
        output.setPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
    }

    /**
     * An absolute get leaves the buffer position untouched, and masking with 0xFF maps the signed
     * byte -1 to 255.
     */
    private fun Image.Plane.at(row: Int, col: Int): Int =
        buffer.get(row * rowStride + col * pixelStride).toInt() and 0xFF
}
