/*
 * Exercises three stores: AppConfigStore merging server config, NAdConfig handing out placements
 * and ad beans, and TimeFormatter with its two input units. The stores are shared objects, so a
 * value set in one step carries into the next step of the same test.
 */
package com.valmelor.android

import com.valmelor.android.ad_api_new.adconfig.NAdConfig
import com.valmelor.android.base_api_net.base_api_bean.AdListBean
import com.valmelor.android.base_api_net.base_api_bean.ConfigBean
import com.valmelor.android.base_api_net.base_api_bean.PlacementBean
import com.valmelor.android.wifimaster.utils.AppConfigStore
import com.valmelor.android.wifimaster.utils.TimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * Builds a config with keepalive off and dialog on, so the assertions can tell applied values
     * from the defaults.
     */
    private fun config(adLock: String, turns: ConfigBean.TimerTurn?) = ConfigBean().apply {
        config = ConfigBean.Config().apply {
            keepalive = false
            dialog = true
            ad_lock = adLock
            timerTurn = turns
        }
    }

    @Test
    fun applyConfigTakesSetValuesOnly() {
        // turn_two_time is left at 0, and turnTwoTime is then expected to keep 10, which shows
        // that a zero turn does not overwrite the stored value.
        AppConfigStore.applyConfig(config("lock", ConfigBean.TimerTurn().apply {
            turn_one_time = 7
            turn_three_time = 30
        }))
        assertFalse(AppConfigStore.keepAlive)
        assertTrue(AppConfigStore.dialogEnabled)
        assertEquals("lock", AppConfigStore.adLock)
        assertEquals(listOf(7L, 10L, 30L),
            listOf(AppConfigStore.turnOneTime, AppConfigStore.turnTwoTime, AppConfigStore.turnThreeTime))

        // Set by hand so that the next two calls can prove a null config, and a bean with no
        // Config, change nothing.
        AppConfigStore.keepAlive = true
        AppConfigStore.applyConfig(null)
        AppConfigStore.applyConfig(ConfigBean())
        assertTrue(AppConfigStore.keepAlive)
        // An empty ad_lock and a null timerTurn are skipped too: adLock stays lock and turnOneTime
        // stays 7.
        AppConfigStore.applyConfig(config("", null))
        assertEquals("lock", AppConfigStore.adLock)
        assertEquals(7L, AppConfigStore.turnOneTime)
    }

    @Test
    fun firstAdBeanIsACopyOrNull() {
        val stored = AdListBean().apply { adId = "a1" }
        // getInstance hands out one shared instance, and replacePlacements swaps its whole map
        // rather than merging, as the empty map at the end shows.
        val config = NAdConfig.getInstance()
        config.replacePlacements(mapOf(
            "main" to PlacementBean().apply { adListBeans = listOf(stored, AdListBean()) },
            "empty" to PlacementBean().apply { adListBeans = emptyList() },
            "none" to PlacementBean()))
        val first = config.getFirstAdBean("main")
        assertEquals("a1", first.adId)
        // getFirstAdBean returns a copy, so a caller editing the result cannot change the stored
        // bean.
        assertNotSame(stored, first)
        // An empty key, a null key, an unknown key, an empty list and a null list must all give
        // null rather than throw.
        for (key in listOf("", null, "unknown", "empty", "none")) assertNull(config.getFirstAdBean(key))

        val placement = PlacementBean()
        // placements is a mutable map exposed directly, and getPlacement returns the same object
        // put into it.
        config.placements["live"] = placement
        assertSame(placement, config.getPlacement("live"))
        config.replacePlacements(emptyMap())
        assertTrue(config.placements.isEmpty())
    }

    @Test
    fun secondsAndMillisFormatAlike() {
        // 90 seconds and 90,000 milliseconds must give the same text, whatever format is used.
        assertEquals(TimeFormatter.formatTimeMillis(90_000), TimeFormatter.formatTimeSeconds(90))
    }
}
