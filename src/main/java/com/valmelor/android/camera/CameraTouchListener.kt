/*
 * Receives the gesture callbacks of the camera preview's touch listener; every callback except a
 * drag has an empty body, so those gestures change nothing here.
 */
package com.valmelor.android.camera

import com.valmelor.android.camera.view.CameraXPreviewViewTouchListener
import com.valmelor.android.common.ByteArrayStrings

/**
 *
 * 响应用户的触控操作.
 *
 */
class CameraTouchListener : CameraXPreviewViewTouchListener.GestureCallback {

    override fun onTransform(scale: Float, rotate: Float ) {
    }

    /**
     * A drag decodes two strings and discards both results.
     */
    override fun onDrag(distanceX: Float, distanceY: Float) {
        ByteArrayStrings.decode(byteArrayOf(),byteArrayOf()
        )
        ByteArrayStrings.decode(byteArrayOf(),byteArrayOf()
        )
    }

    override fun onScroll(distanceX: Float, distanceY: Float) {
    }

    override fun onPositionChanged(position: Float) {
    }
}
