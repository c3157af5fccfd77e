package app.billing2

import android.content.SharedPreferences
import android.os.Looper
import app.billing.PurchaseState
import app.main.AppModule
import app.prefs.PrefsModule
import com.android.billingclient.api.StandInPlayStore
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.PurchasePreferences

@RunWith(RobolectricTestRunner::class)
class BillingHostTest {
    private lateinit var prefs: SharedPreferences

    @Before
    fun startApp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        stopKoin()
        startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(PrefsModule, AppModule) }
        prefs = GlobalContext.get().get()
    }

    @After
    fun stop() {
        stopKoin()
        RxJavaPlugins.reset()
        StandInPlayStore.clear()
    }

    private fun host(): BillingViewModel {
        val host = GlobalContext.get().get<BillingHost>() as BillingViewModel
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private fun state() = (host().preferences as PurchasePreferences).purchaseState

    @Test
    fun restoreAtStartLeavesTheAppUnpaidUntilAPurchaseIsOnRecord() {
        val host = host()
        assertEquals(PurchaseState.NOT_PURCHASED, state())
        assertTrue(prefs.getBoolean("prefs_purchases_restored", false))
        assertFalse(host.shouldShowBanner())
        assertEquals(false, host.bannerVisibility.value)

        StandInPlayStore.addPurchase("donate_prayer_times")
        host.restorePurchases().test().assertValue(app.model.PrayerKey.PURCHASED)
        assertEquals(PurchaseState.PURCHASED, state())
        assertTrue(host.shouldShowBanner())
        assertEquals(true, host.bannerVisibility.value)
    }

    @Test
    fun aFailedConnectionEndsTheRestoreWithAnError() {
        val host = host()
        host.billingRepository.client.endConnection()
        host.restorePurchases().test().assertError { it.message == "Error restoring purchases" }
        assertTrue(prefs.getBoolean("prefs_billing_available", true))
    }

    @Test
    fun eachStartCountsTheGraceAndKeepsTheFirstStartTime() {
        BillingViewModel()
        val start = prefs.getLong("BILLING_START_TIME", 0L)
        BillingViewModel()
        assertTrue(start > 0L)
        assertEquals(start, prefs.getLong("BILLING_START_TIME", 0L))
        assertEquals(12, prefs.getInt("BILLING_BANNER_1_GRACE", 0))
    }

    @Test
    fun adsAreSuppressedWhilePaidPendingUnrestoredOrWithoutBilling() {
        val host = host()
        assertFalse(host.shouldShowBanner())
        prefs.edit().putString("PREFS_PURCHASE_STATE", "PENDING").commit()
        assertTrue(host.shouldShowBanner())
        prefs.edit().putString("PREFS_PURCHASE_STATE", "NOT_PURCHASED").putBoolean("prefs_purchases_restored", false).commit()
        assertTrue(host.shouldShowBanner())
        prefs.edit().putBoolean("prefs_purchases_restored", true).putBoolean("prefs_billing_available", false).commit()
        assertTrue(host.shouldShowBanner())
    }
}
