/*
 * Holds the billing screen's state as LiveData that is fed by three RxJava chains, each with its
 * own stored Disposable. Creating the view model starts a fetch of product details, and purchase
 * and restore later turn store results into a PrayerKey status. That status replaces the status
 * inside the current purchaseLiveData value through showStatus. Each action disposes its previous
 * subscription before starting again, and onCleared disposes all three. Failures go to separate
 * flags: thankYouState for the fetch, errorState for purchase and loadingState for restore.
 */
package app.billing3

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.BillingFlowFunction
import app.billing.BillingSetupHandler
import app.billing.MultiFunction
import app.billing.PurchaseResult
import app.billing.PurchaseState
import app.billing2.BillingHost
import app.billing2.PurchaseHandler
import app.model.PrayerKey
import app.model.ProductDetails
import app.preferences.AppPreferences
import com.welredex.settings.billing.BillingActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Objects
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.billing2.BillingViewModel as BillingHostImpl

class BillingViewModel : ViewModel(), KoinComponent {

    /**
     * Every method casts this to app.billing2.BillingViewModel, so Koin must provide that
     * implementation or the cast throws.
     */
    val billingRepository: BillingHost = get<BillingHost>()
    val purchaseRepository: AppPreferences = get<AppPreferences>()
    /**
     * These start as Disposable.empty() so that dispose can be called before the first
     * subscription exists.
     */
    var purchaseDisposable: Disposable = Disposable.empty()
    var restoreDisposable: Disposable = Disposable.empty()
    var fetchDisposable: Disposable = Disposable.empty()
    /**
     * This is true while the details fetch is subscribed and false once it ends, whether it
     * succeeds or fails.
     */
    val detailsLiveData = MutableLiveData<Boolean>()
    /**
     * This holds the latest ProductDetails, and showStatus can only update it after the fetch has
     * set a first value.
     */
    val purchaseLiveData = MutableLiveData<ProductDetails>()
    val loadingState = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Boolean>()
    val thankYouState = MutableLiveData<Boolean>()

    init {
        fetchDisposable.dispose()
        val repository = billingRepository as BillingHostImpl
        // Build the product details chain and subscribe to it
        val details = repository.restorePurchases()
            .flatMap(PurchaseHandler<PrayerKey, SingleSource<PurchaseResult>>(repository, 0))
            .flatMap(PurchaseHandler<PurchaseResult, SingleSource<ProductDetails>>(repository, 1))
            .doOnError(PurchaseHandler<Throwable, Any>(repository, 0))
            .onErrorResumeNext(MultiFunction<Throwable, ProductDetails>("Error fetching product details"))
        val unit = TimeUnit.MILLISECONDS
        val scheduler: Scheduler = Schedulers.computation()
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(scheduler, "scheduler is null")
        // The success is delayed by 1000 ms on the computation scheduler, and the timeout counts
        // that delay, so the store has about 9 s left before a TimeoutException. Results are
        // observed on the main thread because LiveData.setValue must be called there.
        val delayed: Single<ProductDetails> = details.delay(1000L, unit, scheduler).timeout(10000L, unit)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Progress shows while the details load; a failure closes the screen with a toast.
        val single: Single<ProductDetails> = delayed
            .doOnSubscribe { detailsLiveData.value = true }
            .doFinally { detailsLiveData.value = false }
        // A success publishes the details. Any error, including the timeout, sets thankYouState to
        // true.
        val observer = single.subscribe({ purchaseLiveData.value = it }, { thankYouState.value = true })
        fetchDisposable = observer
    }

    /**
     * Connects, reads the product and launches the store's purchase flow; the purchase state it
     * ends in is stored and shown. A failed or cancelled flow leaves the offer as it was.
     */
    fun purchase(activity: BillingActivity) {
        // Disposing the previous subscription first means only the latest purchase request can
        // report a status.
        purchaseDisposable.dispose()
        val host = billingRepository as BillingHostImpl
        val client = host.billingRepository
        // There is no subscribeOn here, so the setup and flow steps start on the calling thread,
        // and only the result is moved to the main thread.
        purchaseDisposable = Completable.create(BillingSetupHandler<Any>(client, 2))
            .andThen(Single.create(BillingSetupHandler<com.android.billingclient.api.ProductDetails>(client, 0)))
            .flatMap(BillingFlowFunction(activity, client))
            .doOnSuccess(PurchaseHandler<PurchaseState, Any>(host, 1))
            .map(PurchaseHandler<PurchaseState, PrayerKey>(host, 2))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showStatus(it) }, { errorState.value = true })
    }

    /** Reads the purchases again from the store and shows the state they give. */
    fun restore() {
        // Restore errors set loadingState rather than errorState.
        restoreDisposable.dispose()
        restoreDisposable = (billingRepository as BillingHostImpl).restorePurchases()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showStatus(it) }, { loadingState.value = true })
    }

    private fun showStatus(status: PrayerKey) {
        // When no details have arrived yet, the status is dropped. Otherwise the new value from
        // ProductDetails.copyWithStatus notifies the observers again.
        purchaseLiveData.value?.let { purchaseLiveData.value = ProductDetails.copyWithStatus(it, status) }
    }

    /**
     * Disposing subscriptions that have already finished or were never started has no effect, so
     * all three can be disposed here unconditionally.
     */
    public override fun onCleared() {
        purchaseDisposable.dispose()
        restoreDisposable.dispose()
        fetchDisposable.dispose()
    }
}
