/*
 * Launches the main screen with the first-start time pushed back a chosen number of days. The
 * tests check that consent is requested and a banner is created only after five days, and that
 * neither happens once the donation product is owned. Each launch rewrites BILLING_START_TIME, so
 * two launches in one test see different ages.
 */
package app.prayer3

import android.view.View
import com.android.billingclient.api.StandInPlayStore
import com.google.android.ump.UserMessagingPlatform
import com.welredex.islamprayertime.activity.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.InlineIo
import start.TestApp
import start.TestApp.prefs

/** The main screen's ad and consent step (StartupAction kind 0) from the app's start. */
@RunWith(RobolectricTestRunner::class)
class StartupActionTest {
    @get:Rule
    val io = InlineIo()

    @After
    fun stop() {
        stopKoin()
        StandInPlayStore.clear()
    }

    private fun launch(daysSinceFirstStart: Long): MainActivity {
        // For example, 6 days puts the start time 6 × 86,400,000 = 518,400,000 ms in the past.
        prefs.edit().putLong("BILLING_START_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysSinceFirstStart)).commit()
        val activity = TestApp.main()
        // The ad SDK starts on a thread of its own and hands the banner back to the main thread.
        repeat(10) {
            TestApp.idle()
            Thread.sleep(20)
        }
        return activity
    }

    private fun consentAsked() = UserMessagingPlatform.getConsentInformation(TestApp.app).canRequestAds()

    @Test
    fun consentAndTheAdWaitFiveDays() {
        val early = launch(2)
        assertFalse(consentAsked())
        assertNull(early.adView)

        val late = launch(6)
        assertTrue(consentAsked())
        assertNotNull(late.adView)
        // The stand-in serves no ad, so the container closes again.
        assertEquals(View.GONE, late.adViewContainer.visibility)
    }

    @Test
    fun premiumSkipsConsentAndTheAd() {
        // The purchase is recorded before launch, so the startup step already sees premium.
        StandInPlayStore.addPurchase("donate_prayer_times")
        val activity = launch(6)
        assertFalse(consentAsked())
        assertNull(activity.adView)
        assertEquals(View.GONE, activity.adViewContainer.visibility)
    }
}
