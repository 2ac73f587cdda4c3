/*
 * At process start, initialises MMKV before anything reads from it, then registers the shared
 * TimeReceiver and schedules its short check.
 */
package com.valmelor.android.wifimaster

import android.app.Application
import com.tencent.mmkv.MMKV
import com.valmelor.android.wifimaster.live.TimeReceiver

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // If getInstance returns null, both the registration and the scheduling are skipped.
        TimeReceiver.getInstance()?.run {
            register(this@App)
            scheduleShortCheck(this@App)
        }
    }
}
