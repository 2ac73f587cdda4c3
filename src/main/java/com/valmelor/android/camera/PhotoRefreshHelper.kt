/*
 * Passes a file's absolute path on to GalleryUtils, so the media scanner adds that file to the
 * gallery.
 */
package com.valmelor.android.camera

import android.content.Context
import com.valmelor.android.camera.utils.GalleryUtils
import java.io.File

object PhotoRefreshHelper {
    fun sendRefreshEvent(context: Context, file: File) {
        GalleryUtils.addToGallery(context, file.absolutePath)
    }
}
