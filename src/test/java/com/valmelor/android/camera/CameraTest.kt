/*
 * Drives CameraMagnifygActivity and AlbumActivity under Robolectric. It covers full-screen setup,
 * the zoom and brightness bars, capture into DCIM with a media scan, camera switching, flash
 * cycling, tap-to-focus, and album navigation and deletion. Test photos are small PNGs with
 * numeric names, so a later name marks a newer photo. Private activity fields are read by
 * reflection. Glide loads are awaited by polling the request tagged on the target view.
 */
package com.valmelor.android.camera

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.valmelor.android.camera.view.FocusImageView
import com.valmelor.android.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel real, so the colours of loaded
 * photos can be compared.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {
    /**
     * Evaluated on every use, so each test resolves DCIM against the storage set up for it.
     */
    private val dcim get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    @Before
    fun mountStorage() {
        // Glide is held process-wide; tearing it down before each test keeps an earlier test's
        // loads and caches out of this one.
        Glide.tearDown()
        // Code under test reaches the application through Utils.getApp, so Utils is given the
        // application first.
        Utils.init(RuntimeEnvironment.getApplication())
        // Reports external storage as mounted, then creates DCIM so that captures and test photos
        // have a folder to land in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        dcim.mkdirs()
    }

    /**
     * setup runs the activity up to visible; the extra idle then runs work the activity posted
     * during start-up, before any field is read.
     */
    private fun startCamera() = Robolectric.buildActivity(CameraMagnifygActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Reads a private field by name. The cast is unchecked, so a wrong T fails only where the
     * value is used.
     */
    private fun <T> CameraMagnifygActivity.field(name: String): T =
        @Suppress("UNCHECKED_CAST")
        (CameraMagnifygActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T)

    /**
     * Writes an 8 by 8 PNG of a single colour; the numeric name sets the photo's place in the
     * album order.
     */
    private fun photo(name: String, color: Int) = File(dcim, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The colour at mid-width and [y] of the height of what Glide put into [view], once its request is complete. */
    private fun shown(view: ImageView, y: Float = 0.5f): Int {
        // Glide completes asynchronously, so this loop idles the main looper every 10 ms until the
        // request tagged on the view is complete, failing after ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while ((view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request)?.isComplete != true) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // y selects the row as a fraction of the bitmap's height, so 0.1 samples near the top of
        // an 8-pixel-high photo's first row.
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, (bitmap.height * y).toInt())
    }

    @Test
    fun opensFullScreenBoundToBackCamera() {
        val activity = startCamera()
        // The window must have FLAG_FULLSCREEN set, the cameraInfo field must face back, and the
        // preview must carry a touch listener for focus.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(CameraSelector.LENS_FACING_BACK, activity.field<CameraInfo>("cameraInfo").lensFacing)
        assertTrue(shadowOf(activity.findViewById<View>(R.id.viewFinder)).onTouchListener != null)
    }

    @Test
    fun zoomAndBrightnessBarsDriveCameraAndWindow() {
        val activity = startCamera()
        assertEquals(0.5f, activity.window.attributes.screenBrightness, 0.01f)
        // Setting progress fires the bar's listener at once; 40 must become a linear zoom of 0.4
        // on the camera control.
        activity.findViewById<SeekBar>(R.id.linear_zoom).progress = 40
        assertEquals(0.4f, activity.field<CameraControl>("cameraControl").getLinearZoom(), 1e-6f)
        // Brightness is not progress divided by 100: 51 must give 0.2, so a change to this bar's
        // range or formula shows up here.
        activity.findViewById<SeekBar>(R.id.light_zoom).progress = 51
        assertEquals(0.2f, activity.window.attributes.screenBrightness, 1e-6f)
    }

    @Test
    fun captureSavesPhotoToGalleryAndShowsIt() {
        val activity = startCamera()
        val button = activity.findViewById<ImageButton>(R.id.photo_view_button)
        // Before any capture, the button shows an image whose top is mostly green.
        assertTrue(Color.green(shown(button, y = 0.1f)) > 100)
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single throws unless exactly one file was saved in DCIM.
        val saved = dcim.listFiles()!!.single()
        // The saved file's absolute path must have reached the media scanner.
        assertTrue(saved.absolutePath in ShadowMediaScannerConnection.getSavedPaths())
        // The button then shows the captured photo, expected to be black at that height.
        assertEquals(Color.BLACK, shown(button, y = 0.1f))
    }

    @Test
    fun captureThatCannotBeWrittenLeavesScreen() {
        val activity = startCamera()
        // DCIM turned into a folder where no file can be written
        dcim.run { delete(); Files.createSymbolicLink(toPath(), Paths.get("/proc")) }
        // The scan count is read first, so only scans caused by this capture are compared.
        val scanned = ShadowMediaScannerConnection.getSavedPaths().size
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(scanned, ShadowMediaScannerConnection.getSavedPaths().size)
        // The failure must be logged with an ImageCaptureException, no scan must be made, and the
        // activity must stay open.
        assertTrue(ShadowLog.getLogs().any { it.throwable is ImageCaptureException })
        assertFalse(activity.isFinishing)
    }

    @Test
    fun switchAndFlashRebindTheCamera() {
        val activity = startCamera()
        // Each switch click rebinds the camera, so cameraInfo is read again after idling; two
        // clicks return to the back lens.
        activity.findViewById<View>(R.id.camera_switch_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CameraSelector.LENS_FACING_FRONT, activity.field<CameraInfo>("cameraInfo").lensFacing)
        activity.findViewById<View>(R.id.camera_switch_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CameraSelector.LENS_FACING_BACK, activity.field<CameraInfo>("cameraInfo").lensFacing)

        val flash = activity.findViewById<ImageButton>(R.id.flash_switch_button)
        // Each click must change both the button image and the ImageCapture flash mode, cycling
        // on, auto, off, and ending at off after three clicks.
        for ((mode, image) in listOf(ImageCapture.FLASH_MODE_ON to R.drawable.open_flash,
                ImageCapture.FLASH_MODE_AUTO to R.drawable.auto_flash, ImageCapture.FLASH_MODE_OFF to R.drawable.stop_flash)) {
            flash.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(image, shadowOf(flash.drawable).createdFromResId)
            assertEquals(mode, activity.field<ImageCapture>("imageCapture").flashMode)
        }
    }

    @Test
    fun photoButtonOpensAlbumAndResumeShowsNewestPhoto() {
        val camera = Robolectric.buildActivity(CameraMagnifygActivity::class.java).setup()
        val activity = camera.get()
        activity.findViewById<View>(R.id.photo_view_button).performClick()
        // Only the class name of the started component is compared, not the extras or flags.
        assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The photos are added while the camera screen is open. Pause and resume must reload the
        // thumbnail, and because 2000 is the newest name it shows blue.
        photo("1000", Color.RED)
        photo("2000", Color.BLUE)
        camera.pause().resume()
        assertEquals(Color.BLUE, shown(activity.findViewById(R.id.photo_view_button)))
    }

    @Test
    fun tapOnPreviewFocusesThere() {
        val activity = startCamera()
        val preview = activity.findViewById<View>(R.id.viewFinder)
        val focus = activity.findViewById<FocusImageView>(R.id.focus_view)
        // Each pair gives the release x and the image expected there: releasing where pressed, at
        // 100, succeeds, while releasing 200 px away fails.
        for ((upX, image) in listOf(100f to R.drawable.focus_success, 300f to R.drawable.focus_failed)) {
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f))
            assertEquals(View.VISIBLE, focus.visibility)
            // The ring must be centred on the touch x of 100.
            assertEquals(100f, focus.x + focus.width / 2f)
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, upX))
            assertEquals(image, shadowOf(focus.drawable).createdFromResId)
            // One second covers the 500 ms hide delay, so the ring must be invisible before the
            // next round starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(View.INVISIBLE, focus.visibility)
        }
    }

    @Test
    fun backCloses() {
        val activity = startCamera()
        activity.findViewById<View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Every event uses y 200 and no meta state; passing a time lets fling stamp its events 10 ms
     * apart.
     */
    private fun touch(action: Int, x: Float, time: Long = SystemClock.uptimeMillis()) =
        MotionEvent.obtain(time, time, action, x, 200f, 0)

    /**
     * Sends down, a midpoint move and up over 20 ms straight to onTouchEvent; from greater than to
     * makes a leftward fling.
     */
    private fun fling(album: AlbumActivity, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        album.onTouchEvent(touch(MotionEvent.ACTION_DOWN, from, t))
        album.onTouchEvent(touch(MotionEvent.ACTION_MOVE, (from + to) / 2, t + 10))
        album.onTouchEvent(touch(MotionEvent.ACTION_UP, to, t + 20))
    }

    @Test
    fun albumFlingsBetweenPhotosAndStopsAtEnds() {
        val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
        // The names 1000, 1001 and 1002 hold red, green and blue, so name order is also colour
        // order.
        colors.forEachIndexed { i, color -> photo("${1000 + i}", color) }
        val album = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val image = album.findViewById<ImageView>(R.id.imageView)
        // The album opens at the oldest photo.
        assertEquals(Color.RED, shown(image))
        // Leftward flings step forward and rightward flings step back; the third fling in each
        // direction hits an end and must leave the image unchanged.
        for ((from, to, expected) in listOf(Triple(300f, 10f, Color.GREEN), Triple(300f, 10f, Color.BLUE),
                Triple(300f, 10f, Color.BLUE), Triple(10f, 300f, Color.GREEN), Triple(10f, 300f, Color.RED),
                Triple(10f, 300f, Color.RED))) {
            fling(album, from, to)
            assertEquals(expected, shown(image))
        }
    }

    @Test
    fun albumDeleteShowsPreviousAndClosesWhenEmpty() {
        photo("1000", Color.RED)
        val newest = photo("2000", Color.BLUE)
        val album = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val image = album.findViewById<ImageView>(R.id.imageView)
        // One leftward fling moves from red to the newest photo, blue, before the delete.
        fling(album, 300f, 10f)
        assertEquals(Color.BLUE, shown(image))
        album.findViewById<View>(R.id.delete_btn).performClick()
        // Delete must remove the shown file from disk and fall back to the previous photo.
        assertFalse(newest.exists())
        assertEquals(Color.RED, shown(image))
        album.findViewById<View>(R.id.delete_btn).performClick()
        // Deleting the last photo must empty DCIM and finish the album.
        assertTrue(dcim.listFiles()!!.isEmpty())
        assertTrue(album.isFinishing)
    }

    @Test
    fun albumResumesAtLastPhotoLeftAfterDeletionsElsewhere() {
        photo("1000", Color.RED)
        val newest = photo("2000", Color.BLUE)
        val controller = Robolectric.buildActivity(AlbumActivity::class.java).setup()
        fling(controller.get(), 300f, 10f)
        // The album is left showing the newest photo, which is then deleted while the activity is
        // stopped.
        controller.pause().stop()
        newest.delete()
        // Restarting must rebuild the list and show red, the only photo left.
        controller.restart().start().resume()
        assertEquals(Color.RED, shown(controller.get().findViewById(R.id.imageView)))
    }

    @Test
    fun albumWithoutPhotosCloses() {
        // With no photo in DCIM, the album must finish during setup.
        assertTrue(Robolectric.buildActivity(AlbumActivity::class.java).setup().get().isFinishing)
    }
}
