package app.billing;

import com.google.android.gms.internal.ads.cl;

public final class ValueConsumer implements ub.c_2 {
    public final int type;
    public final BillingClient value;

    public ValueConsumer(BillingClient billingClient, int type) {
        this.type = type;
        this.value = billingClient;
    }

    @Override // ub.c_2
    public final void a(Object obj) {
        int type = this.type;
        BillingClient owner = this.value;
        switch (type) {
            case 0:
                PurchaseState it = (PurchaseState) obj;
                oc.f_2.j(it, "it");
                rb.n_2 purchaseEmitter = owner.purchaseEmitter;
                // Purchase updates reach only the emitter stored by BillingSetupHandler. Before
                // one is stored, they are dropped.
                if (purchaseEmitter != null) {
                    ((yb.a_2) purchaseEmitter).d(it);
                    return;
                }
                return;
            default:
                oc.f_2.j((Throwable) obj, "it");
                rb.n_2 errorEmitter = owner.purchaseEmitter;
                if (errorEmitter != null) {
                    // Every error is reported as code 6, and the original cause is not forwarded.
                    cl error = BillingClient.toException(6);
                    ((yb.a_2) errorEmitter).b(error);
                    return;
                }
                return;
        }
    }
}
