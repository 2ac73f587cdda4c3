// Stand-in: the app hides its strings behind this decoder, and here they stay hidden: decode
// returns an empty string for every call.
package com.valmelor.base_api_plugin

object PluginStringDecoder {
    fun decode(data: ByteArray, key: ByteArray): String = ""
}
