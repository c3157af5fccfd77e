package app.prayer3

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import app.compass.CompassModule
import app.main.AppModule
import app.network.NetworkModule
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import com.android.billingclient.api.StandInPlayStore
import com.google.android.ump.UserMessagingPlatform
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/**
 * The main screen's ad and consent step (StartupAction kind 0) from the app's start. Pending: it
 * moves to src/test/java when MainActivity is in the build (run here against a local mend of it,
 * with HomeViewModel.shouldLoadAds() as the consent check, passes).
 */
@RunWith(RobolectricTestRunner::class)
class StartupActionTest {
    private lateinit var prefs: SharedPreferences

    @Before
    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule)
        }
        prefs = GlobalContext.get().get()
    }

    @After
    fun stop() {
        stopKoin()
        RxJavaPlugins.reset()
        StandInPlayStore.clear()
    }

    private fun launch(daysSinceFirstStart: Long): MainActivity {
        prefs.edit().putBoolean("prefs_onboarding_complete", true)
            .putLong("BILLING_START_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysSinceFirstStart))
            .commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // The ad SDK starts on a thread of its own and hands the banner back to the main thread.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    private fun consentAsked() = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).canRequestAds()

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
        StandInPlayStore.addPurchase("donate_prayer_times")
        val activity = launch(6)
        assertFalse(consentAsked())
        assertNull(activity.adView)
        assertEquals(View.GONE, activity.adViewContainer.visibility)
    }
}
