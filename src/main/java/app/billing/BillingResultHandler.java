package app.billing;

public final class BillingResultHandler {
    public final rb.b_2 emitter;
    public final BillingClient owner;

    public BillingResultHandler(BillingClient billingClient, yb.a_2 emitter) {
        this.owner = billingClient;
        this.emitter = emitter;
    }

    public final void handleBillingResult(p3.g_2 billingResult) {
        oc.f_2.j(billingResult, "billingResult");
        int code = billingResult.b;
        // Only code 0 together with state 2 completes the emitter. Every other outcome leaves the
        // emitter without any signal from this handler.
        if (code != 0) {
            BillingClient.toException(code);
        } else if (this.owner.client.a == 2) {
            ((yb.a_2) this.emitter).a();
        } else {
            int currentCode = billingResult.b;
            BillingClient.toException(currentCode);
        }
    }
}
