/*
 * Runs ActivityPlugin under Robolectric and checks that the extra named by key reaches
 * PluginDataStore at launch and on each new intent, while an intent without that extra keeps the
 * last stored value.
 */
package com.valmelor.base_api_plugin

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityPluginTest {
    /** The extra's name and the store's key, as the plugin's decoder gives them. */
    private val key = PluginStringDecoder.decode(byteArrayOf(), byteArrayOf())

    @Test
    fun intentExtraGoesToPluginDataStore() {
        val controller = Robolectric.buildActivity(ActivityPlugin::class.java, Intent().putExtra(key, "first")).setup()
        assertEquals("first", PluginDataStore.get(key))
        // newIntent hands a second intent to the same running activity, and its value must replace
        // the first one.
        controller.newIntent(Intent().putExtra(key, "second"))
        assertEquals("second", PluginDataStore.get(key))
        controller.newIntent(Intent())
        assertEquals("second", PluginDataStore.get(key))
    }
}
