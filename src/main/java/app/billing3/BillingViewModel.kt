package app.billing3

import androidx.lifecycle.a1_2
import androidx.lifecycle.f0_2
import androidx.lifecycle.g0_2
import app.billing.MultiFunction
import app.billing2.BillingHost
import app.billing2.BillingHostImpl
import app.billing2.PurchaseHandler
import fe.a_2
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import preferences.AppPreferences
import v2.f_2

class BillingViewModel : a1_2(), a_2 {

    val billingRepository: BillingHost = f_2.n().a.b.a(BillingHost::class) as BillingHost
    val purchaseRepository: AppPreferences = f_2.n().a.b.a(AppPreferences::class) as AppPreferences
    var purchaseDisposable: AtomicReference<*> = sb.b_2.e()
    var restoreDisposable: AtomicReference<*> = sb.b_2.e()
    var fetchDisposable: AtomicReference<*> = sb.b_2.e()
    val detailsLiveData: g0_2 = g0_2()
    val purchaseLiveData: g0_2 = g0_2()
    val loadingState: f0_2 = f0_2(1)
    val errorState: f0_2 = f0_2(1)
    val thankYouState: f0_2 = f0_2(1)

    init {
        (fetchDisposable as sb.b_2).c()
        val repository = billingRepository as BillingHostImpl
        // Build the product details chain and subscribe to it
        val details = bc.i_2(
            bc.f_2(
                bc.i_2(
                    bc.i_2(repository.restorePurchases(), PurchaseHandler(repository, 0), 0),
                    PurchaseHandler(repository, 1), 0
                ),
                PurchaseHandler(repository, 0), 0
            ),
            MultiFunction("Error fetching product details"), 2
        )
        val unit = TimeUnit.MILLISECONDS
        val scheduler: rb.l_2 = gc.e_2.a
        // Checked before the chain is built so a null fails here with a named message.
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(scheduler, "scheduler is null")
        // The 1000L and 10000L values are both read in milliseconds through unit.
        val delayed: bc.k_2 = bc.c_2(details, 1000L, unit, scheduler).f(10000L, unit).e(gc.e_2.b).b(qb.c_2.a())
        val single: rb.m_2 = bc.d_2(bc.f_2(delayed, BillingConsumer(this, 0), 1), AlarmSettingsViewModel(this, 0), 1)
        val observer = xb.c_2(BillingConsumer(this, 1), BillingConsumer(this, 2))
        single.c(observer)
        // Keeping the observer lets onCleared reach the fetch subscription when the view model
        // goes away.
        fetchDisposable = observer
    }

    /**
     * All three references are released together; fetchDisposable holds the observer stored at the
     * end of init.
     */
    public override fun onCleared() {
        (purchaseDisposable as sb.b_2).c()
        (restoreDisposable as sb.b_2).c()
        (fetchDisposable as sb.b_2).c()
    }
}
