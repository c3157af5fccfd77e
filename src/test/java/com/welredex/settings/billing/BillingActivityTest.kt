/*
 * Runs the billing screen against the test app's billing setup and checks the product it shows and
 * what happens when a purchase does not go through. Before each test, RxJava's computation
 * scheduler is replaced by a TestScheduler, so timed work runs only when the test advances the
 * clock. The InlineIo rule wraps each test as well.
 */
package com.welredex.settings.billing

import app.billing.PurchaseState
import app.billing2.BillingHost
import app.billing2.BillingViewModel
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import settings.PurchasePreferences
import start.InlineIo
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class BillingActivityTest {
    private val clock = TestScheduler()

    @get:Rule
    val io = InlineIo()

    @Before
    fun start() = RxJavaPlugins.setComputationSchedulerHandler { clock }

    @After
    fun stop() = stopKoin()

    @Test
    fun showsTheProductAndABuyLeavesTheAppUnpaid() {
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        // One virtual second lets any delay or timeout on the computation scheduler fire. idle
        // then runs whatever that work posted to the main thread.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        TestApp.idle()

        val button = activity.findViewById<MaterialButton>(R.id.button_donate)
        assertEquals("$1.99", button.text.toString())
        assertEquals("Support the development of Prayer Times.", activity.textViewDescription.text.toString())

        button.performClick()
        TestApp.idle()
        // A failed buy shows the try-again toast and keeps the screen open.
        assertEquals(activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The BillingHost bound in Koin is a BillingViewModel here. Its stored purchase state must
        // remain NOT_PURCHASED, and with that state shouldShowBanner must be false.
        val host = TestApp.get<BillingHost>() as BillingViewModel
        assertEquals(PurchaseState.NOT_PURCHASED, (host.preferences as PurchasePreferences).purchaseState)
        assertFalse(host.shouldShowBanner())
    }
}
