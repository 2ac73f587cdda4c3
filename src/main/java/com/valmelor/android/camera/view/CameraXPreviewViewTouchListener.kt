package com.valmelor.android.camera.view

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Focuses where the preview is touched. No camera control reaches it, so the focus result comes
 * from the touch: a tap released within the touch slop succeeds, one that moved away fails.
 */
class CameraXPreviewViewTouchListener(context: Context) : View.OnTouchListener {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val down = PointF()
    private var previewTouchCallback: OnPreviewTouchCallback? = null

    fun setPreviewTouchCallback(callback: OnPreviewTouchCallback) {
        previewTouchCallback = callback
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down.set(event.x, event.y)
                previewTouchCallback?.onStartFocus(PointF(event.x, event.y))
            }
            MotionEvent.ACTION_UP ->
                previewTouchCallback?.onFocusSuccess(hypot(event.x - down.x, event.y - down.y) <= touchSlop)
        }
        return true
    }

    interface OnPreviewTouchCallback {
        fun onStartFocus(point: PointF)
        fun onFocusSuccess(isSuc: Boolean)
    }

    interface GestureCallback {
        fun onTransform(scale: Float, rotate: Float)
        fun onDrag(distanceX: Float, distanceY: Float)
        fun onScroll(distanceX: Float, distanceY: Float)
        fun onPositionChanged(position: Float)
    }
}
