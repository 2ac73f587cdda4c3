/*
 * Boots the app through its manifest. It checks that Robolectric created App, that App's onCreate
 * registered TimeReceiver, and that the launcher activity shows every camera control. It prints
 * the view tree, so a failing run shows what was on screen.
 */
package com.valmelor.android.wifimaster

import android.app.Activity
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valmelor.android.common.R
import com.valmelor.android.wifimaster.live.TimeReceiver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Starts the app as Android does: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsCameraScreenWithTimeReceiverRegistered() {
        // Storage is marked mounted before launch, as the camera tests also do.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = RuntimeEnvironment.getApplication()
        // Robolectric has already created the manifest's Application and run its onCreate, so the
        // receiver check on the next line depends on App.onCreate.
        assertTrue(app is App)
        // The receiver is compared by identity with the instance that peekInstance returns.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === TimeReceiver.peekInstance() })

        // The launcher class comes from the manifest's launch intent rather than being named here,
        // so this test follows any change of launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // Idling runs start-up work posted to the main looper before the views are inspected.
        shadowOf(activity.mainLooper).idle()
        println("Screen of ${activity.javaClass.name}:")
        show(activity.window.decorView.findViewById(android.R.id.content), "")
        for (id in listOf(R.id.viewFinder, R.id.linear_zoom, R.id.light_zoom, R.id.camera_capture_button,
                R.id.camera_switch_button, R.id.photo_view_button, R.id.flash_switch_button, R.id.back)) {
            // isShown needs the view and all its ancestors to be visible, so a hidden container
            // fails this check too.
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    private fun show(view: View, indent: String) {
        // Only positive ids are looked up, because getResourceEntryName throws for NO_ID, which is
        // -1.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id${text} ${if (view.isShown) "shown" else "hidden"}")
        // Recurses into each child, indented two more spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
