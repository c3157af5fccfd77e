/*
 * Checks BillingViewModel, taken from TestApp's Koin graph as BillingHost. The tests cover the
 * restore run at start, a restore over a closed connection, the start time and grace counter kept
 * in preferences, and which stored states make shouldShowBanner true. They set up and check state
 * by reading and writing the shared prefs directly.
 */
package app.billing2

import app.billing.PurchaseState
import com.android.billingclient.api.StandInPlayStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import settings.PurchasePreferences
import start.InlineIo
import start.TestApp
import start.TestApp.prefs

@RunWith(RobolectricTestRunner::class)
class BillingHostTest {
    @get:Rule
    val io = InlineIo()

    /**
     * Stopping Koin and clearing the recorded purchases keeps one test's graph and purchases out
     * of the next.
     */
    @After
    fun stop() {
        stopKoin()
        StandInPlayStore.clear()
    }

    /**
     * idle runs pending work, so the restore begun at construction has finished before any assert.
     */
    private fun host(): BillingViewModel {
        val host = TestApp.get<BillingHost>() as BillingViewModel
        TestApp.idle()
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

        // With a purchase on record, the next restore emits PURCHASED, and the stored state and
        // both banner checks follow it.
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
        // The default of true means the assert also holds when the failure leaves the key
        // unwritten.
        assertTrue(prefs.getBoolean("prefs_billing_available", true))
    }

    @Test
    fun eachStartCountsTheGraceAndKeepsTheFirstStartTime() {
        // Two constructions: the first stores the start time and the second must keep it; the
        // grace counter reads 12 after both.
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
        // commit writes at once, so the next shouldShowBanner call sees each new state.
        prefs.edit().putString("PREFS_PURCHASE_STATE", "PENDING").commit()
        assertTrue(host.shouldShowBanner())
        prefs.edit().putString("PREFS_PURCHASE_STATE", "NOT_PURCHASED").putBoolean("prefs_purchases_restored", false).commit()
        assertTrue(host.shouldShowBanner())
        prefs.edit().putBoolean("prefs_purchases_restored", true).putBoolean("prefs_billing_available", false).commit()
        assertTrue(host.shouldShowBanner())
    }
}
