/*
 * Checks TipsSettingActivity and its dialog. The screen's animator set runs from resume until
 * destroy, and one touch on its layout closes the screen. WallpaperTips shows a FingerTipsDialog
 * sized to the full screen, which either button dismisses. The dialog part repeats on the same
 * activity with a fresh dialog for each button.
 */
package com.valmelor.android.wifimaster

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.wifimaster.utils.FingerTipsDialog
import com.valmelor.android.wifimaster.wallpager.WallpaperTips
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TipsTest {
    @Test
    fun tipsScreenAnimatesUntilDestroyedAndClosesOnTouch() {
        // Robolectric cuts endless animators short once frames run, so the screen stays unshown
        val controller = Robolectric.buildActivity(TipsSettingActivity::class.java).create().start().resume()
        val activity = controller.get()
        // animatorSet is read straight from the activity, and it must have started by resume.
        val animator = activity.animatorSet!!
        assertTrue(animator.isStarted)
        var cancelled = false
        // The listener is added after the start, so only a later cancel is recorded.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }
        })
        val time = SystemClock.uptimeMillis()
        // A single ACTION_DOWN must be enough to finish the activity; no up event is sent.
        activity.findViewById<View>(R.id.tips_layout)
            .dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // Destroy must cancel the endless animator, or it would keep running after the screen is
        // gone.
        assertTrue(cancelled)
    }

    @Test
    fun showTipsShowsFullScreenDialogThatEachButtonDismisses() {
        val activity = Robolectric.buildActivity(TipsSettingActivity::class.java).setup().get()
        // The window bounds are read once, as the full-screen size the dialog layout must match.
        val screen = activity.windowManager.currentWindowMetrics.bounds
        for (button in listOf(R.id.to_commit, R.id.to_cancel)) {
            WallpaperTips().showTips(activity)
            // getLatestDialog returns the most recently shown dialog, so each round checks its own
            // dialog.
            val dialog = ShadowDialog.getLatestDialog() as FingerTipsDialog
            assertTrue(dialog.isShowing)
            val params = dialog.findViewById<FrameLayout>(R.id.dialog_finger_layout).layoutParams
            // The layout params are compared in pixels, so MATCH_PARENT, which is -1, would fail;
            // the dialog must set explicit sizes.
            assertEquals(screen.width() to screen.height(), params.width to params.height)
            dialog.findViewById<View>(button).performClick()
            // Idling lets any dismissal posted to the main looper finish before isShowing is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
        }
    }
}
