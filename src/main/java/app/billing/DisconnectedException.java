package app.billing;

/**
 * MultiFunction matches this marker by instanceof and replaces it with a BillingException that carries a
 * message.
 */
public final class DisconnectedException extends BillingException {
    protected DisconnectedException() {
        super();
    }
}
