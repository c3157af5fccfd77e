/*
 * Serves the billing view model as both an Rx Function and an Rx Consumer. As a Function, type 0
 * chains a Completable setup step with a Single product-details step from the billing repository
 * and maps the result through ListMapper. Type 1 turns a PurchaseResult into app ProductDetails
 * using the stored purchase state, and other types map a PurchaseState to a subscription status.
 * As a Consumer, types 1 and 3 store a received PurchaseState and push a fresh banner decision.
 * Type 3 also marks purchases as restored, and every other type sends a Throwable to
 * onRestoreError.
 */
package app.billing2;

import app.billing.BillingClient;
import app.billing.BillingSetupHandler;
import app.billing.PurchaseResult;
import app.billing.PurchaseState;
import app.mapping.ListMapper;
import app.model.PrayerKey;
import app.model.ProductDetails;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import settings.PurchasePreferences;

/**
 * Each instance serves one fixed type, and accept() and apply() both dispatch on it. Several types
 * behave identically.
 */
public final class PurchaseHandler<T, R> implements Function<T, R>, Consumer<T> {
    // Selects which of the bundled callbacks this instance performs.
    public final int type;
    /**
     * Every branch reads through this view model: its billing repository, preferences, banner
     * subject and status mapping.
     */
    public final BillingViewModel viewModel;

    public PurchaseHandler(BillingViewModel viewModel, int type) {
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    public void accept(T obj) {
        switch (this.type) {
            case 0:
                handleError((Throwable) obj);
                return;
            case 1:
                handlePurchaseState((PurchaseState) obj);
                return;
            case 2:
                handleError((Throwable) obj);
                return;
            case 3:
                handlePurchaseState((PurchaseState) obj);
                return;
            default:
                handleError((Throwable) obj);
                return;
        }
    }

    @Override
    public R apply(T obj) {
        switch (this.type) {
            case 0:
                BillingClient billingRepository = this.viewModel.billingRepository;
                // andThen subscribes to the Single only after the Completable completes. The
                // handler built with type 2 therefore runs before the one built with type 0, and
                // if it fails, the lookup never starts.
                BillingSetupHandler<Object> secondHandler = new BillingSetupHandler<>(billingRepository, 2);
                Completable secondStep = Completable.create(secondHandler);
                BillingSetupHandler<com.android.billingclient.api.ProductDetails> firstHandler =
                        new BillingSetupHandler<>(billingRepository, 0);
                Single<com.android.billingclient.api.ProductDetails> firstStep = Single.create(firstHandler);
                Single<com.android.billingclient.api.ProductDetails> chain = secondStep.andThen(firstStep);
                // The cast to R is unchecked, so the subscriber must expect the type that
                // ListMapper's flatMap produces.
                return (R) chain.flatMap(ListMapper.INSTANCE);
            case 1:
                PurchaseResult purchaseResult = (PurchaseResult) obj;
                // Newlines are removed without adding a space, so "line one\nline two" becomes
                // "line oneline two".
                String replaceText = purchaseResult.description.replace("\n", "");
                return (R) Single.just(new ProductDetails(purchaseResult.name, replaceText, purchaseResult.price,
                        this.viewModel.toSubscriptionStatus(((PurchasePreferences) this.viewModel.preferences).getPurchaseState())));
            case 2:
                return (R) mapState((PurchaseState) obj);
            default:
                return (R) mapState((PurchaseState) obj);
        }
    }

    public void handlePurchaseState(PurchaseState purchaseState) {
        switch (this.type) {
            case 1: {
                PurchasePreferences purchasePreferences = (PurchasePreferences) this.viewModel.preferences;
                // SharedPreferences apply updates the in-memory values at once and writes to disk
                // in the background. Reads of these preferences made right after it already see
                // the new state.
                purchasePreferences.prefs.edit().putString("PREFS_PURCHASE_STATE", purchaseState.name()).apply();
                this.viewModel.getBannerVisibility().onNext(this.viewModel.shouldShowBanner());
                return;
            }
            default: {
                PurchasePreferences purchasePreferences = (PurchasePreferences) this.viewModel.preferences;
                purchasePreferences.prefs.edit().putString("PREFS_PURCHASE_STATE", purchaseState.name()).apply();
                ((PurchasePreferences) this.viewModel.preferences).prefs.edit().putBoolean("prefs_purchases_restored", true).apply();
                this.viewModel.getBannerVisibility().onNext(this.viewModel.shouldShowBanner());
                return;
            }
        }
    }

    public void handleError(Throwable th) {
        // Every type sends the error to onRestoreError. Only the cast in accept() differs.
        switch (this.type) {
            case 0:
                this.viewModel.onRestoreError(th);
                return;
            case 2:
                this.viewModel.onRestoreError(th);
                return;
            default:
                this.viewModel.onRestoreError(th);
                return;
        }
    }

    /**
     * Both branches call toSubscriptionStatus, so apply gives the same result for type 2 and every
     * higher type.
     */
    public PrayerKey mapState(PurchaseState purchaseState) {
        switch (this.type) {
            case 2:
                return this.viewModel.toSubscriptionStatus(purchaseState);
            default:
                return this.viewModel.toSubscriptionStatus(purchaseState);
        }
    }
}
