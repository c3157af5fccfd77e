package app.billing;

import com.welredex.data.location.exception.RequestCancelledException;
import com.welredex.data.location.exception.RequestFailedException;

/**
 * Task callbacks are bridged to an emitter. Cancellation and failure both end it with an error,
 * whatever the type.
 */
public final class BillingEmitterListener implements x5.f_2, x5.d_2 {
    public final int type;
    public final rb.n_2 value;

    public BillingEmitterListener(yb.a_2 emitter, int type) {
        this.type = type;
        this.value = emitter;
    }

    public final void handlePurchaseResult(p3.g_2 billingResult) {
        rb.n_2 emitter = this.value;
        oc.f_2.j(emitter, "$emitter");
        oc.f_2.j(billingResult, "billingResult");
        int code = billingResult.b;
        // Only code 0 counts as PURCHASED. Every other code, errors included, is emitted as
        // ACKNOWLEDGE_REQUIRED as a value, not as an error.
        if (code == 0) {
            ((yb.a_2) emitter).d(PurchaseState.PURCHASED);
            return;
        }
        PurchaseState purchaseState = PurchaseState.ACKNOWLEDGE_REQUIRED;
        ((yb.a_2) emitter).d(purchaseState);
    }

    @Override
    public final void onCanceled() {
        switch (this.type) {
            // Both branches behave the same; type does not change the outcome.
            case 2:
                rb.n_2 emitter = this.value;
                oc.f_2.j(emitter, "$emitter");
                RequestCancelledException cancelled = new RequestCancelledException();
                ((yb.a_2) emitter).b(cancelled);
                return;
            default:
                rb.n_2 emitter2 = this.value;
                oc.f_2.j(emitter2, "$emitter");
                RequestCancelledException cancelled2 = new RequestCancelledException();
                ((yb.a_2) emitter2).b(cancelled2);
                return;
        }
    }

    @Override
    public final void onFailure(Exception it) {
        switch (this.type) {
            case 1:
                rb.n_2 emitter = this.value;
                oc.f_2.j(emitter, "$emitter");
                oc.f_2.j(it, "it");
                // The task's exception is wrapped, so it stays reachable as the cause.
                RequestFailedException failed = new RequestFailedException(it);
                ((yb.a_2) emitter).b(failed);
                return;
            default:
                rb.n_2 emitter2 = this.value;
                oc.f_2.j(emitter2, "$emitter");
                oc.f_2.j(it, "it");
                RequestFailedException failed2 = new RequestFailedException(it);
                ((yb.a_2) emitter2).b(failed2);
                return;
        }
    }
}
