/*
 * Both methods share one hide runnable. onFocusFinish posts it with a 500 ms delay and startFocus
 * cancels it, so the view's own message queue decides when the ring disappears.
 */
package com.valmelor.android.camera.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.ImageView
import com.valmelor.android.common.R

/** The focus ring: shown centred on the focus point, then the result, then hidden. */
class FocusImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val hide = Runnable { visibility = INVISIBLE }

    fun startFocus(point: PointF) {
        // Without this step, a new tap less than 500 ms after the last result would be hidden by
        // the old pending runnable.
        removeCallbacks(hide)
        setImageResource(R.drawable.focus_focusing)
        // Coordinates are in the parent's space; with a 60 px ring, a touch at x 100 puts its left
        // edge at 70.
        x = point.x - width / 2f
        y = point.y - height / 2f
        visibility = VISIBLE
    }

    fun onFocusFinish(isSuc: Boolean) {
        setImageResource(if (isSuc) R.drawable.focus_success else R.drawable.focus_failed)
        postDelayed(hide, 500)
    }
}
