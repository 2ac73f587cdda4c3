/*
 * Holds app-wide settings with built-in defaults, which callers read directly. applyConfig
 * overwrites them from the nested config payload of a ConfigBean.
 */
package com.valmelor.android.wifimaster.utils

import android.text.TextUtils
import com.valmelor.android.base_api_net.base_api_bean.ConfigBean

object AppConfigStore {
    var keepAlive: Boolean = true
    var dialogEnabled: Boolean = false
    var turnOneTime: Long = 5L
    var turnTwoTime: Long = 10L
    var turnThreeTime: Long = 20L
    var adLock: String = ""
    var config: ConfigBean? = null

    fun applyConfig(bean: ConfigBean?) {
        // A null bean or null payload returns here and leaves every field at its current value.
        val payload = bean?.config ?: return
        keepAlive = payload.keepalive
        dialogEnabled = payload.dialog
        // An empty or null ad_lock keeps the previous value instead of clearing it.
        if (!TextUtils.isEmpty(payload.ad_lock)) {
            adLock = payload.ad_lock
        }
        payload.timerTurn?.let { timerTurn ->
            if (timerTurn.turn_one_time > 0) {
                turnOneTime = timerTurn.turn_one_time
            }
            if (timerTurn.turn_two_time > 0) {
                turnTwoTime = timerTurn.turn_two_time
            }
            if (timerTurn.turn_three_time > 0) {
                turnThreeTime = timerTurn.turn_three_time
            }
        }
    }
}
