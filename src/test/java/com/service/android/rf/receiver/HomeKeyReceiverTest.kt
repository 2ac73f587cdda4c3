/*
 * Checks that HomeKeyReceiver shares one registered broadcast receiver among all its listeners. It
 * maps dialog-close reasons and fullscreen-state changes to key types, and unregisters only when
 * the last listener leaves. Broadcasts go through the Robolectric application and are delivered by
 * idling the main looper.
 */
package com.service.android.rf.receiver

import android.content.Intent
import android.os.Looper
import com.service.android.rf.receiver.HomeKeyReceiver.HomeKeyType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeKeyReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val first = mutableListOf<Pair<HomeKeyType, String>>()
    private val second = mutableListOf<Pair<HomeKeyType, String>>()
    private val firstListener = HomeKeyReceiver.HomeKeyListener { type, reason -> first += type to reason }
    private val secondListener = HomeKeyReceiver.HomeKeyListener { type, reason -> second += type to reason }

    /**
     * Counts registrations by identity against the receiver object that HomeKeyReceiver exposes,
     * so two distinct receivers would count as two.
     */
    private fun registrations() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver === HomeKeyReceiver.receiver }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Robolectric queues broadcasts on the main looper; idling it delivers them before the
        // assertions read the lists.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun closeDialogs(reason: String?) =
        send(Intent(HomeKeyReceiver.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))

    private fun fullscreen(state: String, channel: String) = send(Intent(HomeKeyReceiver.ACTION_FULLSCREEN_STATE_CHANGE)
        .putExtra("state", state).putExtra("channel", channel))

    @Test
    fun oneReceiverReportsHomeKeysToEveryListener() {
        HomeKeyReceiver.addListener(app, firstListener)
        HomeKeyReceiver.addListener(app, secondListener)
        // Adding the same listener twice must neither register again nor double its reports; the
        // expected list of single entries checks the second part.
        HomeKeyReceiver.addListener(app, secondListener)
        assertEquals(1, registrations())

        closeDialogs("homekey")
        closeDialogs("recentapps")
        closeDialogs("fs_gesture")
        // lock, a null reason, toRecents and the button channel must report nothing, so only four
        // of the eight broadcasts appear in the expected list.
        closeDialogs("lock")
        closeDialogs(null)
        fullscreen("toHome", "gesture")
        fullscreen("toRecents", "gesture")
        fullscreen("toHome", "button")
        // The fullscreen event reports its state as the reason, so toHome over the gesture channel
        // arrives as HOME.
        val expected = listOf(HomeKeyType.HOME to "homekey", HomeKeyType.RECENTS to "recentapps",
            HomeKeyType.FS_GESTURE to "fs_gesture", HomeKeyType.HOME to "toHome")
        assertEquals(expected, first)
        assertEquals(expected, second)

        // Removing the first listener must keep the receiver registered for the second; only the
        // last removal unregisters it.
        HomeKeyReceiver.removeListener(firstListener)
        assertEquals(1, registrations())
        HomeKeyReceiver.removeListener(secondListener)
        assertEquals(0, registrations())
    }
}
