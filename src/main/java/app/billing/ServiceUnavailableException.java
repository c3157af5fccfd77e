package app.billing;

/**
 * MultiFunction detects this marker by instanceof and swaps it for a message-bearing
 * BillingException.
 */
public final class ServiceUnavailableException extends BillingException {
    protected ServiceUnavailableException() {
        super();
    }
}
