/*
 * Test helper that opens any settings navigation graph inside the app's main activity and wraps it
 * in a Screen for looking up views, clicking and waiting. open starts the activity through
 * TestApp, navigates its main NavHostFragment to the graph and then to an optional start
 * destination, and drains the main looper after each step. Every Screen action that changes the UI
 * drains it again through idle, so tests can assert straight after a call.
 */
package com.welredex.settings

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import start.TestApp
import java.time.Duration

/** A settings graph opened from the app's main screen, as the settings tab and the prayer list open them. */
object SettingsScreens {
    /** The main screen showing a settings graph, and the graph's controller. */
    class Screen(val activity: MainActivity, val nav: NavController, private val host: NavHostFragment) {
        /**
         * Looks up ids in the activity's whole view tree, so views in the host's current fragment
         * and in the activity's own layout are both reachable.
         */
        fun <T : View> view(id: Int): T = activity.findViewById(id)

        /** The screen shown now. */
        val fragment: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!

        /**
         * Idling after each click lets the handlers posted by the click, and the rows' debounce,
         * finish before the caller's next step.
         */
        fun click(id: Int) {
            view<View>(id).performClick()
            idle()
        }

        /** Waits up to 10 s for work on other threads to show [text] in the view [id]. */
        fun awaitText(id: Int, text: String) {
            val until = System.currentTimeMillis() + 10_000
            fun shown() = activity.findViewById<TextView>(id)?.text?.toString()
            // Polls instead of waiting on a signal: each pass runs the main looper's due tasks and
            // sleeps 10 ms so background threads can post their results. It stops when the text
            // matches or the ten-second deadline passes, and the assert then reports the last text
            // seen.
            while (shown() != text && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals(text, shown())
        }
    }

    /** Starts the app's main screen and opens the graph [graph] (its id) from it, at [start] when given. */
    fun open(graph: Int, start: Int? = null, args: Bundle? = null): Screen {
        val activity = TestApp.main()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_main) as NavHostFragment
        host.navController.navigate(graph, args)
        // Draining between the two navigate calls lets the graph's first fragment settle before
        // the second navigation is made from it.
        idle()
        if (start != null) host.navController.navigate(start)
        idle()
        return Screen(activity, host.navController, host)
    }

    /** Lets posted work and the rows' click debounce run. */
    fun idle() {
        // Advancing the paused main looper's clock by a full second runs everything due in that
        // span, including delayed posts shorter than a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
