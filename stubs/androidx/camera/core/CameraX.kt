// Stand-in for CameraX's core (androidx.camera:camera-core), a camera device's library that no
// registry here serves: only the members this app calls, with CameraX's constant values. No camera
// is behind it: no frames reach an analyzer, and a capture writes one black JPEG frame.
package androidx.camera.core

import android.graphics.Bitmap
import android.media.Image
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_4_3 = 0
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

class CameraControl {
    private var linearZoom = 0f

    /**
     * Keeps any value and returns nothing, while CameraX returns a ListenableFuture that fails for
     * values outside 0 to 1.
     */
    fun setLinearZoom(linearZoom: Float) {
        this.linearZoom = linearZoom
    }

    fun getLinearZoom(): Float = linearZoom
}

class CameraInfo(val lensFacing: Int)

class Camera(val cameraControl: CameraControl, val cameraInfo: CameraInfo)

open class UseCase

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val imageInfo: ImageInfo
    val width: Int
    val height: Int
    val image: Image?
}

class Preview : UseCase() {
    interface SurfaceProvider

    /**
     * Empty, so no preview is ever shown, while CameraX's version connects the provider to the
     * stream of camera frames.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageAnalysis : UseCase() {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    }

    class Builder {
        /**
         * Both options are ignored here, while CameraX's builder applies them to the analysis it
         * builds.
         */
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(val flashMode: Int) : UseCase() {
    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        try {
            FileOutputStream(options.file).use {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            executor.execute { callback.onImageSaved(OutputFileResults()) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException(e.message, e)) }
        }
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF

        fun setFlashMode(flashMode: Int) = apply { this.flashMode = flashMode }
        fun setCaptureMode(captureMode: Int) = this
        fun build() = ImageCapture(flashMode)
    }

    companion object {
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
    }
}
