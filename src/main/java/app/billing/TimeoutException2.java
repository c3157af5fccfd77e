package app.billing;

import com.google.android.gms.internal.ads.cl;

/**
 * This is a marker type. MultiFunction replaces it with a cl built from its stored message.
 */
public final class TimeoutException2 extends cl {
    protected TimeoutException2() {
        super(0);
    }
}
