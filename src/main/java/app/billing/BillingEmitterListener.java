/*
 * Turns the outcome of a purchase acknowledgement into a PurchaseState that succeeds an RxJava
 * Single, so the acknowledgement itself never fails the Single. The error callbacks end the same
 * emitter instead.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.welredex.data.location.exception.RequestCancelledException;
import com.welredex.data.location.exception.RequestFailedException;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * The acknowledgement's result is bridged to an emitter. The task callbacks (cancellation and
 * failure both end it with an error, whatever the type) have no caller now: the location request
 * listens with lambdas of its own.
 */
public final class BillingEmitterListener implements AcknowledgePurchaseResponseListener {
    /**
     * Only onCanceled and onFailure read type; the acknowledgement callback ignores it.
     */
    public final int type;
    public final SingleEmitter value;

    public BillingEmitterListener(SingleEmitter emitter, int type) {
        this.type = type;
        this.value = emitter;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        SingleEmitter emitter = this.value;
        int code = billingResult.getResponseCode();
        // Response code 0, the Play Billing OK code, means the acknowledgement went through, so
        // the purchase counts as PURCHASED.
        if (code == 0) {
            emitter.onSuccess(PurchaseState.PURCHASED);
            return;
        }
        // Any non-zero code, for example 6, still succeeds the Single, but with
        // ACKNOWLEDGE_REQUIRED. Subscribers must inspect the state rather than wait for an error.
        PurchaseState purchaseState = PurchaseState.ACKNOWLEDGE_REQUIRED;
        emitter.onSuccess(purchaseState);
    }

    public final void onCanceled() {
        switch (this.type) {
            case 2:
                SingleEmitter emitter = this.value;
                RequestCancelledException cancelled = new RequestCancelledException();
                emitter.onError(cancelled);
                return;
            default:
                SingleEmitter emitter2 = this.value;
                RequestCancelledException cancelled2 = new RequestCancelledException();
                emitter2.onError(cancelled2);
                return;
        }
    }

    /**
     * The exception it receives is passed to the RequestFailedException constructor; case 1 and
     * the default branch build the same error.
     */
    public final void onFailure(Exception it) {
        switch (this.type) {
            case 1:
                SingleEmitter emitter = this.value;
                RequestFailedException failed = new RequestFailedException(it);
                emitter.onError(failed);
                return;
            default:
                SingleEmitter emitter2 = this.value;
                RequestFailedException failed2 = new RequestFailedException(it);
                emitter2.onError(failed2);
                return;
        }
    }
}
