package app.feedback

import android.content.SharedPreferences
import android.os.Looper
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import app.main.AppModule
import app.prefs.PrefsModule
import app.review.LocaleFormatter
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackDialogTest {
    private lateinit var prefs: SharedPreferences

    @Before
    fun startApp() {
        stopKoin()
        startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(PrefsModule, AppModule) }
        prefs = GlobalContext.get().get()
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun theWaitRunsFromTheFirstStartAndShowingTheDialogRestartsIt() {
        GlobalContext.get().get<LocaleFormatter>()
        val firstStart = prefs.getLong("FEEDBACK_START_TIME", 0L)
        assertTrue(System.currentTimeMillis() - firstStart < 60_000L)

        prefs.edit().putLong("FEEDBACK_START_TIME", 1L).commit()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val dialog = FeedbackDialogFragment()
        dialog.show(activity.supportFragmentManager, "TAG_FEEDBACK_DIALOG_FRAGMENT")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("STATUS_IN_PROGRESS", prefs.getString("PREFS_REVIEW_STATUS", null))
        assertTrue(prefs.getLong("FEEDBACK_START_TIME", 0L) > 1L)
        val flipper = dialog.requireView().findViewById<ViewFlipper>(R.id.view_flipper_feedback)
        dialog.requireView().findViewById<MaterialButton>(R.id.button_feedback_positive).performClick()
        assertEquals(1, flipper.displayedChild)
    }
}
