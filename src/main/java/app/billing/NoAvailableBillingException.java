/*
 * A typed billing failure that callers can tell apart from the generic one by its class.
 */
package app.billing;

/** Response code 3: billing is not available on this device. */
public final class NoAvailableBillingException extends BillingException {
    protected NoAvailableBillingException() {
        super();
    }
}
