/*
 * Tracks the donation purchase state and decides whether the billing banner shows. Construction
 * records the first billing time, and starts a background restore when a purchase is pending or
 * unacknowledged, or when purchases were never restored while billing is available. It also raises
 * a banner grace counter and sends the day count since billing started to analytics.
 * restorePurchases chains the billing client's setup and query, maps the resulting PurchaseState
 * to a PrayerKey and reports errors. All persistent state lives in the SharedPreferences of
 * PurchasePreferences.
 */
package app.billing2

import app.billing.BillingClient
import app.billing.BillingSetupHandler
import app.billing.MultiFunction
import app.billing.NoAvailableBillingException
import app.billing.PurchaseState
import app.model.PrayerKey
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import reporting.ErrorReporter
import settings.BillingPreferencesRepository
import settings.PurchasePreferences

class BillingViewModel : KoinComponent, BillingHost {

    @JvmField
    val preferences: BillingPreferencesRepository = get()
    @JvmField
    val billingRepository: BillingClient = get()

    /**
     * A BehaviorSubject replays the last value to new subscribers; the value is set once in init.
     */
    val bannerVisibility: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Starts empty, so disposing it before the first restore has no effect.
     */
    private var restoreDisposable: Disposable = Disposable.empty()

    init {
        val prefs = preferences as PurchasePreferences
        // Zero means no start time is recorded, so only the first construction writes
        // BILLING_START_TIME.
        if (prefs.billingStartTime == 0L) {
            val currentTimeMillis = System.currentTimeMillis()
            prefs.prefs.edit().putLong("BILLING_START_TIME", currentTimeMillis).apply()
        }

        // Refresh purchase states if possible/needed
        if (prefs.purchaseState == PurchaseState.ACKNOWLEDGE_REQUIRED ||
            prefs.purchaseState == PurchaseState.PENDING ||
            (prefs.prefs.getBoolean("prefs_billing_available", true) &&
                    !prefs.prefs.getBoolean("prefs_purchases_restored", false))
        ) {
            restoreDisposable.dispose()
            val restore: Single<PrayerKey> = restorePurchases()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val source: Completable = restore.ignoreElement()
            // Completion goes to LocationUpdateTask(0), and errors are sent to the error reporter.
            restoreDisposable = source.subscribe(LocationUpdateTask(0), ErrorReporter.getInstance()::report)
        }

        // Update states
        val grace = prefs.prefs.getInt("BILLING_BANNER_1_GRACE", 10) + 1
        // The counter goes up by one on every construction. With no stored value the default of 10
        // is used, so the first stored value is 11.
        prefs.prefs.edit().putInt("BILLING_BANNER_1_GRACE", grace).apply()
        bannerVisibility.onNext(shouldShowBanner())

        // Track
        var billingDays = TimeUnit.MILLISECONDS.toDays(
            System.currentTimeMillis() - prefs.billingStartTime
        )
        // The count is capped at 20 and a negative count becomes -1. A 35-day gap reports "20",
        // and a start time in the future reports "-1".
        if (billingDays > 20L) {
            billingDays = 20L
        }
        val status = (if (billingDays < 0L) -1L else billingDays).toString()
        Firebase.analytics.setUserProperty("BillingStatusNew", status)
    }

    /**
     * Exhaustive over PurchaseState; ACKNOWLEDGE_REQUIRED already counts as purchased.
     */
    fun toSubscriptionStatus(purchaseStatus: PurchaseState): PrayerKey {
        return when (purchaseStatus) {
            PurchaseState.PURCHASED, PurchaseState.ACKNOWLEDGE_REQUIRED -> PrayerKey.PURCHASED
            PurchaseState.PENDING -> PrayerKey.PENDING
            PurchaseState.NOT_PURCHASED -> PrayerKey.NOT_PURCHASED
        }
    }

    /** True once the donation is bought, whether or not the purchase is acknowledged yet. */
    fun isPurchased(): Boolean =
        toSubscriptionStatus((preferences as PurchasePreferences).purchaseState) == PrayerKey.PURCHASED

    /**
     * Only NoAvailableBillingException marks billing unavailable. After that, init restores only
     * for pending or unacknowledged purchases, and shouldShowBanner returns true.
     */
    fun onRestoreError(throwable: Throwable) {
        if (throwable is NoAvailableBillingException) {
            (preferences as PurchasePreferences).prefs.edit()
                .putBoolean("prefs_billing_available", false)
                .apply()
        }
    }

    /**
     * False only when billing is available, purchases were restored and the state is
     * NOT_PURCHASED; every other combination shows the banner.
     */
    fun shouldShowBanner(): Boolean {
        val prefs = preferences as PurchasePreferences
        val purchaseStatus = prefs.purchaseState
        return purchaseStatus == PurchaseState.PURCHASED ||
                purchaseStatus == PurchaseState.PENDING ||
                purchaseStatus == PurchaseState.ACKNOWLEDGE_REQUIRED ||
                !prefs.prefs.getBoolean("prefs_billing_available", true) ||
                !prefs.prefs.getBoolean("prefs_purchases_restored", false)
    }

    fun restorePurchases(): Single<PrayerKey> {
        val repository = billingRepository
        val purchases = Completable.create(BillingSetupHandler<Any>(repository, 2))
        val connection = Single.create(BillingSetupHandler<List<Purchase>>(repository, 1))
        // andThen subscribes the purchase query only after the setup Completable completes.
        val restored = purchases.andThen(connection)
            .flatMap(MultiFunction<List<Purchase>, PurchaseState>(repository, 1))
        val mapped = restored
            .doOnSuccess(PurchaseHandler<PurchaseState, PrayerKey>(this, 3))
            .map(PurchaseHandler<PurchaseState, PrayerKey>(this, 3))
        // Errors first go to the handler built with code 4; onErrorResumeNext then replaces the
        // failed result.
        return mapped
            .doOnError(PurchaseHandler<Throwable, Any>(this, 4))
            .onErrorResumeNext(MultiFunction<Throwable, PrayerKey>("Error restoring purchases"))
    }

    /**
     * Resolves the injected preferences and billing client from the global Koin container.
     */
    override fun getKoin(): Koin = GlobalContext.get()

}
