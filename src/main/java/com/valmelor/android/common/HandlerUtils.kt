/*
 * Posts and cancels delayed runnables on one main-thread Handler shared by all callers, so the
 * work runs on the UI thread.
 */
package com.valmelor.android.common

import android.os.Handler
import android.os.Looper

object HandlerUtils {
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }

    /**
     * Removal matches by instance, so the caller must pass the same Runnable object it posted.
     */
    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
