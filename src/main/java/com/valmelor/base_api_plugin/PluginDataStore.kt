/*
 * Holds string pairs in memory only: a repeated put overwrites the earlier value, and a missing
 * key returns null.
 */
package com.valmelor.base_api_plugin

object PluginDataStore {
    private val values = mutableMapOf<String, String>()

    fun put(key: String, value: String) {
        values[key] = value
    }

    fun get(key: String): String? = values[key]
}
