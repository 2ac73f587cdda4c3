/*
 * Asks Android's media scanner to scan one path, passing no MIME type and no completion callback.
 */
package com.valmelor.android.camera.utils

import android.content.Context
import android.media.MediaScannerConnection

object GalleryUtils {
    fun addToGallery(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
