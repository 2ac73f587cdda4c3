/*
 * Reads the display's pixel size from the given context, and reads whether the device is
 * interactive through the application that Utils holds.
 */
package com.valmelor.android.common

import android.content.Context
import android.os.PowerManager
import com.blankj.utilcode.util.Utils

object DisplayUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * isInteractive is true while the screen is on; this method takes no context because it uses
     * Utils.getApp.
     */
    fun isScreenOn(): Boolean =
        (Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
