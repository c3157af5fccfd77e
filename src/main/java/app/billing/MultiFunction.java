/*
 * Serves as an RxJava function with two modes that share one value field. In mode 0 the value is a
 * message and the input is an error to rewrite. In any other mode the value is the billing wrapper
 * and the input is a purchase list handed to its processPurchases.
 */
package app.billing;

import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * type selects the function: 0 maps an error, 1 processes purchases.
 */
public final class MultiFunction<T, R> implements Function<T, SingleSource<R>> {
    public final int type;
    /**
     * Holds a String in mode 0 and a BillingClient otherwise. apply casts it unchecked, so a
     * mismatched pair throws ClassCastException.
     */
    public final Object value;

    public MultiFunction(Object obj, int type) {
        this.type = type;
        this.value = obj;
    }

    /**
     * Shortcut for mode 0, the error-mapping mode.
     */
    public MultiFunction(String message) {
        this.type = 0;
        this.value = message;
    }

    @Override
    public final SingleSource<R> apply(T obj) {
        switch (this.type) {
            case 0:
                Throwable error = (Throwable) obj;
                String message = (String) this.value;
                // The three marker exceptions become a BillingException carrying the stored message.
                // Any other error passes through unchanged.
                if (error instanceof ServiceUnavailableException) {
                    error = new BillingException(message);
                } else if (error instanceof TimeoutException2) {
                    error = new BillingException(message);
                } else if (error instanceof DisconnectedException) {
                    error = new BillingException(message);
                }
                // Always returns a failed Single, so this mode never turns an error into a value.
                return Single.error(error);
            case 1:
            // Any type other than 0, not only 1, takes the purchase path.
            default:
                List it = (List) obj;
                return (SingleSource<R>) ((BillingClient) this.value).processPurchases(it);
        }
    }
}
