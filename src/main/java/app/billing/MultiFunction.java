package app.billing;

import com.google.android.gms.internal.ads.cl;

import java.util.List;
import java.util.Objects;

/**
 * type selects the function: 0 maps an error, 1 processes purchases, 2 combines a pair, and any
 * other value applies a zipper.
 */
public final class MultiFunction implements ub.d_2 {
    public final int type;
    public final Object value;

    public MultiFunction(Object obj, int type) {
        this.type = type;
        this.value = obj;
    }

    public MultiFunction(String message) {
        this.type = 0;
        this.value = message;
    }

    @Override // ub.d_2
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0:
                Throwable error = (Throwable) obj;
                oc.f_2.j(error, "error");
                String message = (String) this.value;
                oc.f_2.j(message, "message");
                // The three marker exceptions become a cl carrying the stored message. Any other
                // error passes through unchanged.
                if (error instanceof ServiceUnavailableException) {
                    error = new cl(message);
                } else if (error instanceof TimeoutException2) {
                    error = new cl(message);
                } else if (error instanceof DisconnectedException) {
                    error = new cl(message);
                }
                return new bc.a_2(new wb.b_2(error), 1);
            case 1:
                List it = (List) obj;
                oc.f_2.j(it, "it");
                return ((BillingClient) this.value).processPurchases(it);
            case 2:
                Object[] objArr = (Object[]) obj;
                // Exactly two elements are required. For example, a three-element array throws
                // with "got 3".
                if (objArr.length == 2) {
                    ub.b_2 combiner = (ub.b_2) this.value;
                    Object first = objArr[0];
                    Object second = objArr[1];
                    return ((t9.n_2) combiner).b(first, second);
                }
                throw new IllegalArgumentException("Array of size 2 expected but got " + objArr.length);
            default:
                Object result = ((ub.d_2) ((ac.l_2) this.value).c).apply(new Object[]{obj});
                // A null result from the zipper is rejected with NullPointerException.
                Objects.requireNonNull(result, "The zipper returned a null value");
                return result;
        }
    }
}
