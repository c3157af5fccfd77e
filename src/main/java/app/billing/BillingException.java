/*
 * Base of the billing failures, with a message or without one; the subclasses mark specific
 * response codes.
 */
package app.billing;

/** A billing call that failed; BillingClient.toException maps the response codes to it. */
public class BillingException extends Exception {
    public BillingException() {
        super();
    }

    public BillingException(String message) {
        super(message);
    }
}
