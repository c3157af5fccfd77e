package app.billing;

import com.google.android.gms.internal.ads.cl;

/**
 * MultiFunction detects this marker by instanceof and swaps it for a message-bearing cl.
 */
public final class ServiceUnavailableException extends cl {
    protected ServiceUnavailableException() {
        super(0);
    }
}
