/*
 * showTips goes through onShown, which builds a FingerTipsDialog with the dialog style and shows
 * it.
 */
package com.valmelor.android.wifimaster.wallpager

import android.content.Context
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.wifimaster.utils.FingerTipsDialog

class WallpaperTips {
    fun showTips(context: Context) {
        onShown(context)
    }

    private fun showFingerTipsDialog(context: Context) {
        // A new dialog instance is created on each call.
        FingerTipsDialog(context, R.style.dialog).show()
    }

    private fun onShown(context: Context) {
        showFingerTipsDialog(context)
    }

}
