package app.billing2

import bc.i_2
import bc.k_2
import billing.BillingRepository
import billing.BillingRepositoryCall
import billing.BillingRepositoryHandler
import billing.BillingRepositoryImpl
import billing.NoAvailableBillingException
import billing.PurchaseStatus
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import model.SubscriptionStatus
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import p7.d_2
import preferences.UserPreferences
import preferences.UserPreferencesImpl
import services.AppService

class BillingViewModel : KoinComponent, BillingHost {

    /**
     * Property initializers and init blocks run top to bottom, so these must stay above the init
     * block that reads them. Koin must already be started, because getKoin uses the global
     * context.
     */
    private val preferences: UserPreferences = get()
    private val billingRepository: BillingRepository = get()

    init {
        // Resolved eagerly so the dependency is created together with this object
        get<AppService>()
    }

    val bannerVisibility = hc.b_2<Boolean>(null)
    private var restoreDisposable: AtomicReference<*> = sb.b_2.e()

    init {
        val prefs = preferences as UserPreferencesImpl
        // Zero means no start time was stored yet. It is written only once, so the day count below
        // runs from the first creation.
        if (prefs.billingStartTime == 0L) {
            val currentTimeMillis = System.currentTimeMillis()
            prefs.sharedPreferences.edit().putLong("BILLING_START_TIME", currentTimeMillis).apply()
        }

        // Refresh purchase states if possible/needed
        if (prefs.purchaseStatus == PurchaseStatus.ACKNOWLEDGE_REQUIRED ||
            prefs.purchaseStatus == PurchaseStatus.PENDING ||
            (prefs.sharedPreferences.getBoolean("prefs_billing_available", true) &&
                    !prefs.sharedPreferences.getBoolean("prefs_purchases_restored", false))
        ) {
            (restoreDisposable as sb.b_2).c()
            val restore: k_2 = restorePurchases()
                .e(gc.e_2.b)
                .b(qb.c_2.a())
            val source: rb.a_2 = yb.b_2(restore, 2)
            restoreDisposable = source.V(RestoreResultConsumer(0), ErrorReportingConsumer(d_2.a(), 0))
        }

        // Update states
        val grace = prefs.sharedPreferences.getInt("BILLING_BANNER_1_GRACE", 10) + 1
        prefs.sharedPreferences.edit().putInt("BILLING_BANNER_1_GRACE", grace).apply()
        bannerVisibility.h(shouldShowBanner())

        // Track
        var billingDays = TimeUnit.MILLISECONDS.toDays(
            System.currentTimeMillis() - prefs.billingStartTime
        )
        // The value is capped at 20 days, so 35 days reports "20". toDays truncates toward zero,
        // so only a start time a full day or more in the future reports -1.
        if (billingDays > 20L) {
            billingDays = 20L
        }
        val status = (if (billingDays < 0L) -1L else billingDays).toString()
        Firebase.analytics.setUserProperty("BillingStatusNew", status)
    }

    fun toSubscriptionStatus(purchaseStatus: PurchaseStatus): SubscriptionStatus {
        return when (purchaseStatus) {
            PurchaseStatus.PURCHASED, PurchaseStatus.ACKNOWLEDGE_REQUIRED -> SubscriptionStatus.PURCHASED
            PurchaseStatus.PENDING -> SubscriptionStatus.PENDING
            PurchaseStatus.NOT_PURCHASED -> SubscriptionStatus.NOT_PURCHASED
        }
    }

    /**
     * Only this exception marks billing unavailable. That stops later restores from init unless a
     * purchase is pending or needs acknowledgement. Other errors leave the flags alone, so the
     * restore is tried again on the next creation.
     */
    fun onRestoreError(throwable: Throwable) {
        if (throwable is NoAvailableBillingException) {
            (preferences as UserPreferencesImpl).sharedPreferences.edit()
                .putBoolean("prefs_billing_available", false)
                .apply()
        }
    }

    /**
     * The banner is hidden only when nothing is purchased, billing is available and purchases were
     * restored.
     */
    fun shouldShowBanner(): Boolean {
        val prefs = preferences as UserPreferencesImpl
        val purchaseStatus = prefs.purchaseStatus
        return purchaseStatus == PurchaseStatus.PURCHASED ||
                purchaseStatus == PurchaseStatus.PENDING ||
                purchaseStatus == PurchaseStatus.ACKNOWLEDGE_REQUIRED ||
                !prefs.sharedPreferences.getBoolean("prefs_billing_available", true) ||
                !prefs.sharedPreferences.getBoolean("prefs_purchases_restored", false)
    }

    fun restorePurchases(): i_2 {
        val repository = billingRepository as BillingRepositoryImpl
        val purchases = yb.b_2(BillingRepositoryCall(repository, 2), 0)
        val connection = bc.a_2(BillingRepositoryCall(repository, 1), 0)
        val restored = i_2(ac.l_2(1, connection, purchases), BillingRepositoryHandler(repository, 1), 0)
        val mapped = i_2(
            bc.f_2(restored, BillingViewModelAction(this, 3), 2),
            BillingViewModelAction(this, 3),
            1
        )
        return i_2(
            bc.f_2(mapped, BillingViewModelAction(this, 4), 0),
            BillingRepositoryHandler("Error restoring purchases"),
            2
        )
    }

    override fun getKoin(): Koin = GlobalContext.get()

}
