package com.valmelor.android.camera

import android.os.Bundle
import android.os.Environment
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.valmelor.android.camera.utils.PhotoListProvider
import com.valmelor.android.common.ByteArrayStrings
import com.valmelor.android.common.R
import java.io.File

class AlbumActivity : AppCompatActivity() {
    private var gestureDetector: GestureDetector? = null
    private var imageView: ImageView? = null
    private var deleteButton: ImageButton? = null
    private var imagePaths: List<String> = mutableListOf()
    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remove the status bar
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_album)
        gestureDetector = GestureDetector(gestureListener)
        deleteButton = findViewById(R.id.delete_btn)
        imageView = findViewById(R.id.imageView)
        deleteButton?.setOnClickListener{ view ->
            val currentFile = File(imagePaths[currentIndex])
            // Delete the current displayed image
            currentFile.delete()

            // Update the imagePaths list by removing the deleted image
            imagePaths = imagePaths.minus(imagePaths[currentIndex])

            if (imagePaths.isEmpty()) {
                // If there are no more images, show a message and close
                Toast.makeText(this, ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                // Load the previous image after deletion
                currentIndex--
                if (currentIndex < 0) {
                    currentIndex = 0 // Stay on the first image if the current index goes negative
                }
                Glide.with(this@AlbumActivity).load(imagePaths[currentIndex]).into(imageView!!)
            }
        }
        // Retrieve the file path
        val mediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                File.separator + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())
        imagePaths = PhotoListProvider.listImagePaths(mediaDir)
        if (imagePaths.isNotEmpty()) {
            Glide.with(this)
                .load(imagePaths[currentIndex])
                .into(imageView!!)
        } else {
            // Show a message that there are no images
            Toast.makeText(this, ByteArrayStrings.decode(byteArrayOf(), byteArrayOf()), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Retrieve the file path
        val mediaDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path +
                File.separator + ByteArrayStrings.decode(byteArrayOf(), byteArrayOf())

        imagePaths = PhotoListProvider.listImagePaths(mediaDir)
        if (imagePaths.isNotEmpty()) {
            // Photos may have been deleted elsewhere while the screen was away
            currentIndex = minOf(currentIndex, imagePaths.size - 1)
            Glide.with(this)
                .load(imagePaths[currentIndex])
                .into(imageView!!)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector!!.onTouchEvent(event)
    }

    // Create a new SimpleOnGestureListener object for gesture detection
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Determine the direction of the fling (right to left or left to right)
            val deltaX = e1.x - e2.x
            if (deltaX > 0) {
                // Fling from right to left (swipe to the next image)
                if (currentIndex == imagePaths.size - 1) {
                    // Already at the last image
                    return true
                }
                currentIndex++
            } else if (deltaX < 0) {
                // Fling from left to right (swipe to the previous image)
                if (currentIndex == 0) {
                    // Already at the first image
                    return true
                }
                currentIndex--
            }

            // Load the next or previous image
            Glide.with(this@AlbumActivity)
                .load(imagePaths[currentIndex])
                .into(imageView!!)
            return true
        }
    }
}
