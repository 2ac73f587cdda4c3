// Stand-in for MMKV, whose served package is native Android code that can't load on this JVM:
// only the members this app calls, keeping the values in a SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun decodeLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    companion object {
        private var prefs: SharedPreferences? = null

        @JvmStatic
        fun initialize(context: Context) {
            prefs = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(checkNotNull(prefs) { "MMKV.initialize() first" })
    }
}
