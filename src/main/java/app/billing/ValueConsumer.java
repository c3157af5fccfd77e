/*
 * Forwards results to the purchase emitter kept on the billing wrapper. Mode 0 succeeds it with
 * the given PurchaseState; any other mode fails it with the error for code 6 and ignores the
 * received object.
 */
package app.billing;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.functions.Consumer;

public final class ValueConsumer implements Consumer<Object> {
    public final int type;
    public final BillingClient value;

    public ValueConsumer(BillingClient billingClient, int type) {
        this.type = type;
        this.value = billingClient;
    }

    @Override
    public final void accept(Object obj) {
        int type = this.type;
        BillingClient owner = this.value;
        switch (type) {
            case 0:
                PurchaseState it = (PurchaseState) obj;
                SingleEmitter<PurchaseState> purchaseEmitter = owner.purchaseEmitter;
                // With no emitter stored yet, the value is dropped rather than queued.
                if (purchaseEmitter != null) {
                    purchaseEmitter.onSuccess(it);
                    return;
                }
                return;
            default:
                SingleEmitter<PurchaseState> errorEmitter = owner.purchaseEmitter;
                if (errorEmitter != null) {
                    // The incoming object is not passed on; every call in this mode gives the same
                    // code-6 BillingException.
                    BillingException error = BillingClient.toException(6);
                    errorEmitter.onError(error);
                    return;
                }
                return;
        }
    }
}
