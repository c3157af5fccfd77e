/*
 * Robolectric tests of the launch path: a fresh install must leave MainActivity for
 * OnboardingActivity, while a stored onboarding flag and place must keep MainActivity and fill its
 * bottom-sheet list. The second test runs one check for two places through TestApp, which writes
 * into the objects the application registered with Koin.
 */
package start

import android.os.Looper
import android.widget.TextView
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import com.welredex.islamprayertime.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start: a first run opens onboarding; afterwards the main screen shows the place's times. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Stops the Koin context that this test's application started, so it does not carry over into
     * the next test.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun firstRunOpensOnboardingAndStopsTheMainScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No onboarding flag is stored yet, so setup must start OnboardingActivity and finish
        // MainActivity.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun afterOnboardingTheMainScreenShowsTheStoredPlacesTimes() {
        fun shownFajr(lat: Double, lon: Double, zone: String): String {
            TestApp.place(lat, lon, zone)
            val main = TestApp.main()
            // Runs the main-looper work due within two seconds so the list is bound; before that,
            // view holder 0 can be null and the !! below throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(zone, main.findViewById<TextView>(R.id.textview_sundial_timezone).text.split(" ")[0])
            val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view_bottom_sheet)
            val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
            val texts = mutableListOf<String>()
            fun collect(v: android.view.View) {
                if (v is TextView) texts += v.text.toString()
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
            }
            collect(firstRow)
            assertTrue(texts.toString(), texts.contains(TestApp.app.getString(R.string.fajr)))
            return texts.joinToString()
        }
        val mecca = shownFajr(21.4225, 39.8262, "Asia/Riyadh")
        val london = shownFajr(51.5074, -0.1278, "Europe/London")
        // The two places lie in different zones and longitudes, so their times differ; equal row
        // texts would mean the list ignored the stored place.
        assertNotEquals(mecca, london)
    }
}
