/*
 * Wraps the Play Billing client and turns store callbacks into PurchaseState values. The listener
 * set in the constructor receives every purchase update. A successful update is reduced by
 * processPurchases, and a failed one fails the pending emitter. Code that starts a purchase must
 * set purchaseEmitter first; otherwise an error result has no emitter to reach and nothing
 * happens.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * The app's billing repository: holds the Play Billing client and the emitter of the purchase in
 * progress. Purchase updates from the store are turned into a PurchaseState and handed to that
 * emitter (ValueConsumer).
 */
public final class BillingClient {
    public final com.android.billingclient.api.BillingClient client;
    public SingleEmitter<PurchaseState> purchaseEmitter;

    public BillingClient(Context context) {
        this.client = com.android.billingclient.api.BillingClient.newBuilder(context)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is OK in Play Billing. An OK result with a null list also takes the else
        // branch, which fails the emitter with "Billing response code 0".
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            // ValueConsumer kinds 0 and 1 receive the resulting state and the error.
            processPurchases(purchases).subscribe(new ValueConsumer(this, 0), new ValueConsumer(this, 1));
        } else if (purchaseEmitter != null) {
            purchaseEmitter.onError(toException(billingResult.getResponseCode()));
        }
    }

    /**
     * Maps Play Billing's timeout, disconnect, service-unavailable and billing-unavailable codes
     * to typed exceptions. Any other code, e.g. 6, becomes a plain BillingException with the
     * message "Billing response code 6".
     */
    public static BillingException toException(int code) {
        switch (code) {
            case -3:
                return new TimeoutException2();
            case -1:
                return new DisconnectedException();
            case 2:
                return new ServiceUnavailableException();
            case 3:
                return new NoAvailableBillingException();
            default:
                return new BillingException("Billing response code " + code);
        }
    }

    /**
     * No purchase: NOT_PURCHASED. A pending one: PENDING. A purchased one is acknowledged first if
     * it was not yet (PURCHASED when that succeeds, else ACKNOWLEDGE_REQUIRED).
     */
    public Single<PurchaseState> processPurchases(List<Purchase> purchases) {
        // The first pending or purchased entry decides the result; entries in any other state are
        // skipped, and an empty list gives NOT_PURCHASED.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                return Single.just(PurchaseState.PENDING);
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (purchase.isAcknowledged()) {
                    return Single.just(PurchaseState.PURCHASED);
                }
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // Single.create is cold: the acknowledge request is sent only when the Single is
                // subscribed, and once per subscription.
                return Single.create(emitter ->
                        client.acknowledgePurchase(params, new BillingEmitterListener(emitter, 0)));
            }
        }
        return Single.just(PurchaseState.NOT_PURCHASED);
    }
}
