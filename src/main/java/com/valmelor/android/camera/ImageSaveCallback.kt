/*
 * Handles the result of a CameraX capture written to a given file: a failure is logged with its
 * exception, and a success adds the file to the gallery and shows it as a circular thumbnail on
 * the activity's photo-view button.
 */
package com.valmelor.android.camera

import android.net.Uri
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valmelor.android.camera.utils.GalleryUtils
import com.valmelor.android.common.ByteArrayStrings
import java.io.File

/**
 *
 * [ImageSaveCallback]
 *
 * @param file 保存的图片文件.
 * @param activity 上下文对象.
 *
 */
class ImageSaveCallback(private val file: File, private val activity: CameraMagnifygActivity) : ImageCapture.OnImageSavedCallback {

    override fun onError(exception: ImageCaptureException) {
        Log.e(ByteArrayStrings.decode(byteArrayOf(),
            byteArrayOf()
        ),
            ByteArrayStrings.decode(byteArrayOf(),
                byteArrayOf()
            )

                + (exception.message)
                , exception
            )
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // Built from the constructor's file rather than the output results, so that file must be
        // the capture's target.
        val uri: Uri = Uri.fromFile(file)
        ByteArrayStrings.decode(byteArrayOf(),
            byteArrayOf()
        )
        ByteArrayStrings.decode(byteArrayOf(),
            byteArrayOf()
        ) + (uri)

        GalleryUtils.addToGallery(activity, file.absolutePath)
        // Requires photoViewButton to be set by the time the save completes; a null there throws.
        Glide
            .with(activity)
            .load(uri)
            .apply(RequestOptions.circleCropTransform())
            .into(activity.photoViewButton!!)
    }
}
