/*
 * Base activity that reads a string extra from its launching intent and from every later intent
 * delivered to an existing instance.
 */
package com.valmelor.base_api_plugin

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class ActivityPlugin : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is passed on directly, because getIntent keeps returning the original
        // intent unless setIntent is called.
        handleIntent(intent)
    }

    // Hands the intent's string extra over to PluginDataStore.
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val param = intent.getStringExtra(PluginStringDecoder.decode(byteArrayOf(), byteArrayOf()))
            if (param != null) {
                // The key is one decoded string with every occurrence of a second decoded string
                // removed. An absent extra stores nothing.
                PluginDataStore.put(PluginStringDecoder.decode(byteArrayOf(), byteArrayOf()).replace(PluginStringDecoder.decode(byteArrayOf(), byteArrayOf()), ""), param)
            }
        }
    }
}
