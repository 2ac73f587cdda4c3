/*
 * Runs a full-screen CameraX magnifier screen with a live preview, a linear-zoom slider, a
 * window-brightness slider, tap-to-focus, a flash mode that cycles, a front/back switch, photo
 * capture into DCIM and a round thumbnail that opens the album. onCreate wires the views, then
 * checks permissions and calls startCamera, which waits for the camera provider and runs
 * bindCameraUseCases on the main thread. That method unbinds everything and binds preview, capture
 * and analysis again, so the flash and switch handlers change state first and then call
 * startCamera to apply it. Analysis frames go through FrameAnalyzer to analyzeImage, which either
 * converts them to a Bitmap in processImage or just closes them, depending on the analyzing flag.
 */
package com.valmelor.android.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.common.util.concurrent.ListenableFuture
import com.valmelor.android.camera.utils.YuvToRgbConverter
import com.valmelor.android.camera.utils.PhotoListProvider
import com.valmelor.android.camera.view.CameraXPreviewViewTouchListener
import com.valmelor.android.camera.view.FocusImageView
import com.valmelor.android.common.ByteArrayStrings
import com.valmelor.android.common.R

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * cameraControl and cameraInfo stay null until the first bind succeeds, so zoom changes made
 * before that are ignored.
 */
class CameraMagnifygActivity : AppCompatActivity() {
    companion object {
        /**
         * 申请权限的code码*/
        private const val REQUEST_CODE_PERMISSIONS = 10
        /**
         * 线性缩放的最大值*/
        const val MAX_LINEAR_ZOOM = 1.0
        /**
         * 线性缩放的最小值*/
        const val MIN_LINEAR_ZOOM = 0.0
        /**
         * 线性缩放滑动SeekBar的最大值*/
        const val LINEAR_ZOOM_SCALE = 100.0
        /**
         * 亮度调节滑动SeekBar的最大值*/
        const val BRIGHTNESS_SCALE = 255.0
        /**
         * 屏幕默认亮度*/
        const val DEFAULT_BRIGHTNESS = 0.5f
        /**
         * 所需权限信息*/
        private val REQUIRED_PERMISSIONS = arrayOf<String>()

        /**
         * Used as the log tag for the error logged when binding fails in bindCameraUseCases.
         */
        private val TAG = ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())


    }
    /**
     * 缩放控制滑动条*/
    private var linearZoomSeekBar: SeekBar? = null
    /**
     *屏幕亮度设置 */
    private var brightnessSeekBar: SeekBar? = null
    /**
     * 相机控制器*/
    private var cameraControl: CameraControl? = null
    /**
     * 相机信息*/
    private var cameraInfo: CameraInfo? = null
    /**
     * YuvToRgbConverter 类的实例*/
    private lateinit var yuvConverter: YuvToRgbConverter
    /**
     * 获取当前窗口的屏幕亮度*/
    private fun getScreenBrightness(): Float {
        // Reads the current window override; a negative value means the window follows the system
        // brightness.
        return window.attributes.screenBrightness
    }

    /**
     * 对焦ImageView控件*/
    private var focusImageView: FocusImageView? = null
    /**
     * 拍照用例*/
    private var imageCapture: ImageCapture? = null
    /**
     * 图像分析回调*/
    private fun analyzeImage(image: ImageProxy) {
        // The analyzer runs on the main executor, so this flag is read on the same thread as the
        // callbacks that change it.
        if(analyzing)
        {
            // processImage closes the frame itself through use, so this branch must not close it
            // again.
            processImage(image)
        }
        else
        {
            // 不处理的帧也要关闭，否则分析不会收到下一帧
            image.close()
        }
    }
    /**
     * 图片顺时针旋转角度*/
    private var rotationDegrees = 0
    /**
     * 转换后的图片信息*/
    private lateinit var bitmap: Bitmap


    /**
     * 打开相册按钮*/
    var photoViewButton: ImageButton? = null
    /**
     * 画面预览*/
    private var viewFinder: PreviewView? = null

    // Single-thread executor
    private lateinit var cameraExecutor: ExecutorService

    /**
     * 是否对分析帧进行处理*/
    private var analyzing = false
    /**
     * 闪光灯模式*/
    private var flashMode = ImageCapture.FLASH_MODE_OFF

    /**
     * 镜头切换*/
    private var cameraSelector: CameraSelector  = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * SharedPreferences key that records whether the permission dialog has already been shown
     * once.
     */
    private val permissionFlagKey = ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())

    /**
     * 初始化相机*/
    private fun startCamera() {
        // Each call fetches the provider future again and schedules a full rebind, so calling it
        // repeatedly is how camera settings get reapplied.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }


    /**
     * 对焦状态回调 */
    private inner class PreviewTouchCallback : CameraXPreviewViewTouchListener.OnPreviewTouchCallback {
        /**
         * focusImageView is assigned in onCreate before startCamera, and this callback only exists
         * after a bind has run.
         */
        override fun onStartFocus(point: PointF) {
            focusImageView!!.startFocus(point)
        }

        override fun onFocusSuccess(isSuc: Boolean) {
            focusImageView!!.onFocusFinish(isSuc)
        }
    }

    /**
     * 保存相关图片回调 */
    private inner class PhotoCaptureCallback(val file: File, val activity: AppCompatActivity) : ImageCapture.OnImageSavedCallback {
        /**
         * Passes the saved file to PhotoRefreshHelper so it can announce the new photo.
         */
        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            PhotoRefreshHelper.sendRefreshEvent(activity, file)
        }

        /**
         * A failed save turns off frame processing.
         */
        override fun onError(exc: ImageCaptureException) {
            analyzing = false
        }
    }

    /**
     *  拍照并保存*/
    private fun takePhoto() {
        // Returns without doing anything if no bind has created the capture use case yet.
        val imageCapture = imageCapture ?: return
        // Photos go into a subfolder of the public DCIM directory.
        val folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())
        // The name is the current time in milliseconds plus a fixed suffix, e.g. 1700000000000
        // followed by that suffix.
        val fileName = System.currentTimeMillis().toString() + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())
        val file = File(folderPath, fileName)
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // The save callback runs on the main thread.
        imageCapture.takePicture(outputOptions,ContextCompat.getMainExecutor(this), ImageSaveCallback(file, this))
    }

    /**
     * 绑定 CameraX 相机到生命周期*/
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // get() does not block here because this runs from the future's own completion listener.
        val cameraProvider = cameraProviderFuture.get()
        // Preview
        val preview = Preview.Builder().build()
        // If viewFinder is null, no surface provider is set and the preview has nowhere to draw.
        preview.setSurfaceProvider(viewFinder?.surfaceProvider)

        // Image Capture
        imageCapture = ImageCapture.Builder()
            .setFlashMode(flashMode)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .build()

        // Image Analysis
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // Frames are delivered on the main thread through FrameAnalyzer.
        imageAnalysis.setAnalyzer(
            ContextCompat.getMainExecutor(this@CameraMagnifygActivity),
            FrameAnalyzer(this@CameraMagnifygActivity)
        )

        // Must unbind the use-cases before rebinding them
        try {
            // Clears the bindings made by the previous call so that the flash or lens switch can
            // rebind without use cases piling up.
            cameraProvider.unbindAll()

            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            val camera = cameraProvider.bindToLifecycle(
                this@CameraMagnifygActivity,
                cameraSelector,
                preview,
                imageCapture,
                imageAnalysis
            )
            // 获取 cameraControl 和 cameraInfo
            cameraControl = camera.cameraControl
            cameraInfo = camera.cameraInfo
            // The touch listener is installed only after binding, because focusing needs a live
            // camera; each rebind replaces it.
            setupPreviewTouchListener()
        } catch (exc: Exception) {
            // Catches bind failures, such as no camera matching the selector, and logs them
            // instead of crashing.
            Log.e(TAG, ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()), exc)
        }
    }


    /**
     * 将分析帧转换为 Bitmap，并调整预测框的布局*/
    @SuppressLint("UnsafeExperimentalUsageError", "WrongViewCast", "UnsafeOptInUsageError")
    private fun processImage(imageProxy: ImageProxy ) {
        // The Bitmap is allocated only once, from the first frame's size, and every later frame is
        // converted into the same buffer.
        if(!this::bitmap.isInitialized)
        {
            // The rotation is captured only from that first frame.
            rotationDegrees = imageProxy.imageInfo.rotationDegrees
            ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())
            ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()) + rotationDegrees
            this.bitmap = Bitmap.createBitmap(imageProxy.width,imageProxy.height,Bitmap.Config.ARGB_8888)
        }

        // use closes the proxy after the conversion, even if it throws, so the next frame can
        // arrive.
        imageProxy.use {
            // The !! requires the proxy to wrap a media Image.
            yuvConverter.yuvToRgb(it.image!!,bitmap)
        }
        // The overlay view is looked up again on every processed frame.
        val rectangleView: View = findViewById(R.id.box_prediction)

        // The cast throws if the view's parent does not supply margin layout params.
        val layoutParams: ViewGroup.MarginLayoutParams =
            rectangleView.layoutParams as ViewGroup.MarginLayoutParams

        // 设置新的布局参数
        layoutParams.topMargin = 20 // 设置上边距为 20 像素，根据实际需要进行修改
        layoutParams.leftMargin = 30 // 设置左边距为 30 像素，根据实际需要进行修改
        layoutParams.width = 400 // 设置宽度为 400 像素，根据实际需要进行修改
        layoutParams.height = 500 // 设置高度为 500 像素，根据实际需要进行修改

    }


    /**
     * all() is true for an empty array, so with no listed permissions this always returns true.
     */
    private fun hasPermissions(): Boolean = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext,it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 添加触摸事件监听器*/
    private fun setupPreviewTouchListener() {
        // Converts touches on the preview into focus requests and reports them through
        // PreviewTouchCallback.
        val listener = CameraXPreviewViewTouchListener(this)
        listener.setPreviewTouchCallback(PreviewTouchCallback())
        viewFinder?.setOnTouchListener(listener)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for the whole activity.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_camera_main)
        linearZoomSeekBar = findViewById(R.id.linear_zoom)
        brightnessSeekBar = findViewById(R.id.light_zoom)
        viewFinder = findViewById(R.id.viewFinder)
        brightnessSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Maps progress 0..255 onto brightness 0..1; for example, 128 gives 128/255 ≈ 0.502.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 在这里处理 SeekBar 值的更改
                setScreenBrightness((progress / BRIGHTNESS_SCALE).toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 在用户开始拖动 SeekBar 时调用
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 在用户停止拖动 SeekBar 时调用
            }
        })

        // 设置 SeekBar 的监听器
        linearZoomSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // 在这里处理 SeekBar 值的更改
                val zoomLevel: Float = (progress / LINEAR_ZOOM_SCALE).toFloat()
                Log.e(ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()),ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())+progress + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())+zoomLevel +ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()) + cameraControl)
                // Ignored while cameraControl is null, that is, before the first successful bind.
                cameraControl?.setLinearZoom(zoomLevel)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // 在用户开始拖动 SeekBar 时调用
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 在用户停止拖动 SeekBar 时调用
            }
        })

        findViewById<View?>(R.id.back)?.setOnClickListener {
            onBackClicked(it)
        }
        // Starts at linear zoom 0, the widest view.
        linearZoomSeekBar?.progress = 0
        setScreenBrightness(DEFAULT_BRIGHTNESS)
        // 0.5 × 255 = 127.5 truncates to 127; if this changes the progress, the listener then sets
        // brightness to 127/255 ≈ 0.498.
        brightnessSeekBar?.progress = (DEFAULT_BRIGHTNESS * BRIGHTNESS_SCALE).toInt()

        focusImageView = findViewById(R.id.focus_view)
        // Defaults to false when the key has never been stored.
        val isPermissionReq = SPUtils.getInstance().getBoolean(permissionFlagKey)
        // Request required permissions
        if (hasPermissions()) {
            startCamera()
        } else if(!isPermissionReq){
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }else{
            Toast.makeText(this, ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()), Toast.LENGTH_SHORT).show()
            finish()
        }
        findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            onCaptureClicked(it)
        }
        // Shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // The bind is posted to the main thread and runs after onCreate returns, so the converter
        // exists before any frame reaches processImage.
        yuvConverter = YuvToRgbConverter(this)

        findViewById<ImageButton>(R.id.camera_switch_button).setOnClickListener {
            onSwitchCameraClicked(it)
        }
        photoViewButton = findViewById(R.id.photo_view_button)
        photoViewButton?.setOnClickListener { onPhotoViewClicked(it) }

        findViewById<ImageButton>(R.id.flash_switch_button).setOnClickListener {
            onFlashClicked(it)
        }
    }
    private fun onFlashClicked(view: View) {
        // Cycles OFF → ON → AUTO → OFF and updates the button icon to match.
        when (flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> {
                flashMode = ImageCapture.FLASH_MODE_OFF
                findViewById<ImageButton>(R.id.flash_switch_button).setImageResource(R.drawable.stop_flash) // 设置为关闭闪光灯的图标
            }
            ImageCapture.FLASH_MODE_ON -> {
                flashMode = ImageCapture.FLASH_MODE_AUTO
                findViewById<ImageButton>(R.id.flash_switch_button).setImageResource(R.drawable.auto_flash) // 设置为自动闪光灯的图标
            }
            ImageCapture.FLASH_MODE_OFF -> {
                flashMode = ImageCapture.FLASH_MODE_ON
                findViewById<ImageButton>(R.id.flash_switch_button).setImageResource(R.drawable.open_flash) // 设置为开启闪光灯的图标
            }
        }
        // Rebinds so the new flash mode reaches a freshly built ImageCapture.
        startCamera()
    }

    private fun onPhotoViewClicked(view: View) {
                //  查看拍摄的照片
                val intent = Intent(this, AlbumActivity::class.java)
                startActivity(intent)
    }
    private fun onCaptureClicked(view: View) {
        takePhoto()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSwitchCameraClicked(view: View) {
        // Toggles between the default front and back selectors; any other value becomes the front
        // camera.
        cameraSelector = if(CameraSelector.DEFAULT_FRONT_CAMERA ==  cameraSelector)
            CameraSelector.DEFAULT_BACK_CAMERA
        else CameraSelector.DEFAULT_FRONT_CAMERA
        // Rebinds with the new lens; the zoom and focus state come from the new camera.
        startCamera()
    }

    /**
     * 设置屏幕亮度*/
    private fun setScreenBrightness(brightness: Float) {
        // The attributes are changed and then assigned back, because only the assignment makes the
        // window apply them.
        val layoutParams = window.attributes
        layoutParams.screenBrightness = brightness
        window.attributes = layoutParams
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the executor created in onCreate.
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults:
        IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The flag is stored whatever the user chose, so on a later launch without permission
            // the screen shows a message and closes instead of asking again.
            SPUtils.getInstance().put(permissionFlagKey,true)
            if (hasPermissions()) {
                startCamera()
            } else {
                Toast.makeText(this, ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Forwards each frame to the activity; it holds a reference to the activity for as long as the
     * analyzer is set.
     */
    private class FrameAnalyzer(private val activity: CameraMagnifygActivity) : ImageAnalysis.Analyzer {
        override fun analyze(image: ImageProxy) {
            activity.analyzeImage(image)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the thumbnail reflects photos taken since the last visit.
        val list = PhotoListProvider.getPhotoList(PathUtils.getExternalDcimPath())
        if(!list.isEmpty()){
            // Shows the last entry of the DCIM list, cropped to a circle, on the album button.
            Glide.with(this).load(list.get(list.size-1)).apply(
                RequestOptions.circleCropTransform()).into(photoViewButton!!)
        }else{
            // Falls back to a built-in icon when the DCIM list is empty.
            Glide.with(this).load(R.drawable.camera_ic_photo).apply(
                RequestOptions.circleCropTransform()).into(photoViewButton!!)
        }
    }
}
