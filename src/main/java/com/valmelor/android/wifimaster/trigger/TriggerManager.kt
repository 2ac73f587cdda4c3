/*
 * Starts TipsSettingActivity from the application context whatever scene is passed.
 * FLAG_ACTIVITY_NEW_TASK is required because a non-activity context has no task.
 */
package com.valmelor.android.wifimaster.trigger

import android.content.Intent
import com.blankj.utilcode.util.Utils
import com.valmelor.android.wifimaster.TipsSettingActivity

object TriggerManager {
    fun trigger(scene: String) {
        val app = Utils.getApp()
        app.startActivity(Intent(app, TipsSettingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
