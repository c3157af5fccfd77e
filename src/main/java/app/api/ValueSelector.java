/*
 * Two small functions chosen by kind: one gives a fixed fallback and one is the identity.
 */
package app.api;

import com.welredex.api.IpGeoLocationTimeZone;

import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 0: the value a failed time-zone request ends with, a zone without a name, so the zone is
 * then looked up from the coordinates. Kind 1: the key a location is compared by, the location
 * itself.
 */
public final class ValueSelector<T> implements Function<T, Object> {
    public final int kind;

    public ValueSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(T obj) {
        switch (this.kind) {
            case 0:
                // Ignores its input and builds a new empty zone on each call; any other kind
                // returns the input unchanged.
                return new IpGeoLocationTimeZone();
            default:
                return obj;
        }
    }
}
