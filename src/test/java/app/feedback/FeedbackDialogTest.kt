/*
 * Drives the review prompt through ReviewPreferences' stored keys: FEEDBACK_START_TIME decides
 * when the prompt is due, and PREFS_REVIEW_STATUS records the answer. One test shows the dialog by
 * hand. The other lets the main screen decide to show it once the wait has passed and the device
 * is online.
 */
package app.feedback

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ViewFlipper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit
import app.review.LocaleFormatter
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import start.TestApp.prefs

@RunWith(RobolectricTestRunner::class)
class FeedbackDialogTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun theWaitRunsFromTheFirstStartAndShowingTheDialogRestartsIt() {
        // Asking for LocaleFormatter builds ReviewPreferences, whose init stores the start time;
        // the check allows a minute of run time.
        TestApp.get<LocaleFormatter>()
        val firstStart = prefs.getLong("FEEDBACK_START_TIME", 0L)
        assertTrue(System.currentTimeMillis() - firstStart < 60_000L)

        // A start time of 1 ms lets the test see that showing the dialog writes a fresh time.
        prefs.edit().putLong("FEEDBACK_START_TIME", 1L).commit()
        val activity = TestApp.activity()
        val dialog = FeedbackDialogFragment()
        dialog.show(activity.supportFragmentManager, "TAG_FEEDBACK_DIALOG_FRAGMENT")
        TestApp.idle()

        assertEquals("STATUS_IN_PROGRESS", prefs.getString("PREFS_REVIEW_STATUS", null))
        assertTrue(prefs.getLong("FEEDBACK_START_TIME", 0L) > 1L)
        val flipper = dialog.requireView().findViewById<ViewFlipper>(R.id.view_flipper_feedback)
        dialog.requireView().findViewById<MaterialButton>(R.id.button_feedback_positive).performClick()
        // The positive answer flips the view to its second child.
        assertEquals(1, flipper.displayedChild)
    }

    @Test
    fun theMainScreenAsksWhenDueOnlineAndTheButtonsStoreTheAnswer() {
        // Sixteen days back is past the 15-day wait for a first prompt.
        prefs.edit().putLong("FEEDBACK_START_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(16)).commit()
        // a validated internet connection
        val connectivity = TestApp.app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The active network gets Wi-Fi with internet and validated capabilities, the online state
        // the main screen checks for.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        // main() starts the main screen, which finds the prompt due and adds the dialog under its
        // tag; the cast fails if it did not.
        val main = TestApp.main()
        var dialog = main.supportFragmentManager.findFragmentByTag("TAG_FEEDBACK_DIALOG_FRAGMENT") as FeedbackDialogFragment
        dialog.requireView().findViewById<MaterialButton>(R.id.button_review_later).performClick()
        TestApp.idle()
        assertEquals("STATUS_IN_PROGRESS", prefs.getString("PREFS_REVIEW_STATUS", null))
        // Either the dismissal is still running or the dialog is already gone.
        assertTrue(dialog.isRemoving || !dialog.isAdded)

        // "Later" waits three days; after them the dialog comes again, and "never" ends it
        prefs.edit().putLong("FEEDBACK_START_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit()
        // Four days back exceeds the three-day wait after "later", so a newly started main screen
        // shows the dialog again.
        dialog = TestApp.main().supportFragmentManager.findFragmentByTag("TAG_FEEDBACK_DIALOG_FRAGMENT") as FeedbackDialogFragment
        dialog.requireView().findViewById<MaterialButton>(R.id.button_review_never).performClick()
        assertEquals("STATUS_COMPLETE", prefs.getString("PREFS_REVIEW_STATUS", null))
    }
}
