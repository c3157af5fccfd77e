package app.billing;

import com.google.android.gms.internal.ads.cl;

/**
 * MultiFunction matches this marker by instanceof and replaces it with a cl that carries a
 * message.
 */
public final class DisconnectedException extends cl {
    protected DisconnectedException() {
        super(0);
    }
}
