/*
 * Runs the TimeReceiver check that App registered and scheduled at process start, advancing
 * Robolectric's main looper to trigger it. Each test arranges the last-run time in MMKV, idles for
 * some seconds, then checks whether TipsSettingActivity started and what time was stored. Together
 * the tests pin down a first check within ten seconds, the interval gate, a one-minute retry while
 * the screen is off, a two-minute reschedule after the action broadcast, and validation of
 * interval minutes.
 */
package com.valmelor.android.wifimaster

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.valmelor.android.wifimaster.live.TimeReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The check that App schedules at start, run on Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
class TimeReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fails at once with a null pointer if App did not create the receiver.
     */
    private val receiver = TimeReceiver.peekInstance()!!

    @Before
    fun initUtils() {
        Utils.init(app)
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task that falls due in
     * that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * 0 means no run has been stored yet.
     */
    private fun storedTime() = MMKV.defaultMMKV().decodeLong(receiver.lastTimeKey, 0L)

    /** Stores a last run further back than the interval. */
    private fun intervalPassed() {
        // One second beyond the interval, so the next check counts as due; with a 30-minute
        // interval this stores now minus 1,801,000 ms.
        MMKV.defaultMMKV().encode(receiver.lastTimeKey, System.currentTimeMillis() - receiver.intervalMs - 1000)
    }

    private fun tipsStarted(): Boolean {
        // Robolectric's nextStartedActivity also consumes the intent, so each call sees only the
        // starts made since the previous call.
        val started = shadowOf(app).nextStartedActivity ?: return false
        assertEquals(TipsSettingActivity::class.java.name, started.component!!.className)
        // NEW_TASK is required because the start comes from the application context.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        return true
    }

    @Test
    fun checkAfterIntervalShowsTipsAndStoresTime() {
        intervalPassed()
        val before = System.currentTimeMillis()
        idle(10)
        assertTrue(tipsStarted())
        // A check that fires must store its own time, at or after before.
        assertTrue(storedTime() >= before)
    }

    @Test
    fun firstRunAndRunsWithinIntervalFireNothing() {
        // With nothing stored, the first check must store a time without showing the tips.
        idle(10)
        assertFalse(tipsStarted())
        val first = storedTime()
        assertTrue(first > 0)
        // A further minute is still within the interval, so nothing starts and the stored time
        // stays the same.
        idle(60)
        assertFalse(tipsStarted())
        assertEquals(first, storedTime())
    }

    @Test
    fun screenOffSkipsTheCheckForAMinute() {
        intervalPassed()
        val power = shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
        // The check skipped at 10 seconds retries at 70 seconds: 59 seconds later nothing has
        // happened, and one more second starts the tips.
        power.setIsInteractive(false)
        idle(10)
        assertFalse(tipsStarted())
        power.setIsInteractive(true)
        idle(59)
        assertFalse(tipsStarted())
        idle(1)
        assertTrue(tipsStarted())
    }

    @Test
    fun checkActionReschedulesTwoMinutesOut() {
        intervalPassed()
        // The broadcast replaces the pending start-up check with one 120 seconds out, so nothing
        // fires at 10 seconds even though the interval has passed.
        app.sendBroadcast(Intent(receiver.timeAction))
        idle(119)
        assertFalse(tipsStarted())
        idle(1)
        assertTrue(tipsStarted())
    }

    @Test
    fun afterUnregisterBroadcastsReachNothing() {
        // After unregister, the broadcast no longer reschedules anything, so the start-up check
        // still fires at 10 seconds.
        receiver.unregister(app)
        intervalPassed()
        app.sendBroadcast(Intent(receiver.timeAction))
        idle(10)
        assertTrue(tipsStarted())
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === receiver })
    }

    @Test
    fun intervalChangesOnlyForPositiveMinutes() {
        // A separate instance, so changes here leave the registered receiver alone; it starts at
        // 30 minutes.
        val fresh = TimeReceiver()
        // Zero and negative minutes are ignored, while 5 minutes becomes 300,000 ms.
        fresh.setIntervalMinutes(0)
        fresh.setIntervalMinutes(-5)
        assertEquals(30 * 60 * 1000, fresh.intervalMs)
        fresh.setIntervalMinutes(5)
        assertEquals(5 * 60 * 1000, fresh.intervalMs)
    }
}
