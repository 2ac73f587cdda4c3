package com.valmelor.android.wifimaster.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.valmelor.android.base_api_keep.KeepStringDecoder
import com.valmelor.android.common.DisplayUtils
import com.valmelor.android.common.HandlerUtils
import com.valmelor.android.wifimaster.trigger.TriggerManager
import com.tencent.mmkv.MMKV

class TimeReceiver : BroadcastReceiver() {

    private val nameKey = KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
    val timeAction = KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
    val retryDelay = 1 * 60 * 1000
    val longDelay = 2 * 60 * 1000
    val lastTimeKey = KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
    var intervalMs = 30 * 60 * 1000

    // 周期检查：间隔已到时触发，之后重新排期
    val task: Runnable = Runnable {
        if (!DisplayUtils.isScreenOn()) {
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
            scheduleWithDelay(retryDelay)
            return@Runnable
        }
        if (isIntervalElapsed()) {
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
            TriggerManager.trigger(KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()))
        } else {
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
        }
        scheduleWithDelay(retryDelay)
    }

    override fun onReceive(context: Context, intent: Intent) {
        KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()) + context +
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()) + intent
        when (intent.action) {
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()) -> {
                onActionCheck(context)
            }

            timeAction -> {
            }
        }
    }

    private fun onActionCheck(context: Context) {
        HandlerUtils.removeCallbacks(task)
        scheduleWithDelay(longDelay)
    }

    fun isIntervalElapsed(): Boolean {
        val lastTimestamp = MMKV.defaultMMKV().decodeLong(lastTimeKey, 0L)
        val currentTimestamp = System.currentTimeMillis()
        val elapsed = currentTimestamp - lastTimestamp
        if (lastTimestamp == 0L) {
            KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
            MMKV.defaultMMKV().encode(lastTimeKey, currentTimestamp)
            return false
        }

        if (elapsed >= intervalMs) {
            MMKV.defaultMMKV().encode(lastTimeKey, currentTimestamp)
            return true
        }
        return false
    }

    fun register(context: Context) {
        try {
            val filter = IntentFilter().apply {
                addAction(KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()))
                addAction(KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()))
                addAction(KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()))
                addAction(timeAction)
            }
            context.registerReceiver(this, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setIntervalMinutes(minutes: Int) {
        if (minutes > 0) intervalMs = minutes * 60 * 1000
    }

    fun scheduleShortCheck(context: Context) {
        KeepStringDecoder.decode(byteArrayOf(), byteArrayOf())
        scheduleWithDelay(10000)
    }

    fun scheduleWithDelay(delayMs: Int) {
        KeepStringDecoder.decode(byteArrayOf(), byteArrayOf()) + delayMs
        HandlerUtils.postDelayed(task, delayMs.toLong())
    }

    fun unregister(context: Context) {
        try {
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: TimeReceiver? = null

        fun getInstance(): TimeReceiver? {
            synchronized(this) {
                if (instance == null) {
                    instance = TimeReceiver()
                }
                return instance
            }
        }

        fun setInstance(timeReceiver: TimeReceiver?) {
            instance = timeReceiver
        }

        fun peekInstance(): TimeReceiver? {
            return instance
        }
    }
}
