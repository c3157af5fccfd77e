package com.welredex.settings.billing

import android.os.Looper
import app.billing.PurchaseState
import app.billing2.BillingHost
import app.billing2.BillingViewModel
import app.main.AppModule
import app.prefs.PrefsModule
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import settings.PurchasePreferences

@RunWith(RobolectricTestRunner::class)
class BillingActivityTest {
    private val clock = TestScheduler()

    @Before
    fun startApp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        stopKoin()
        startKoin { androidContext(RuntimeEnvironment.getApplication()); modules(PrefsModule, AppModule) }
    }

    @After
    fun stop() {
        stopKoin()
        RxJavaPlugins.reset()
    }

    @Test
    fun showsTheProductAndABuyLeavesTheAppUnpaid() {
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        val button = activity.findViewById<MaterialButton>(R.id.button_donate)
        assertEquals("$1.99", button.text.toString())
        assertEquals("Support the development of Prayer Times.", activity.textViewDescription.text.toString())

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        val host = GlobalContext.get().get<BillingHost>() as BillingViewModel
        assertEquals(PurchaseState.NOT_PURCHASED, (host.preferences as PurchasePreferences).purchaseState)
        assertFalse(host.shouldShowBanner())
    }
}
