package app.billing;

/**
 * This is a marker type. MultiFunction replaces it with a BillingException built from its
 * stored message.
 */
public final class TimeoutException2 extends BillingException {
    protected TimeoutException2() {
        super();
    }
}
