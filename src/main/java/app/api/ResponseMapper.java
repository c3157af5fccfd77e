/*
 * Two mapping steps of the time-zone lookup stream in one class, chosen by kind.
 */
package app.api;

import com.welredex.api.IpGeoLocationResponseBody;
import com.welredex.api.IpGeoLocationTimeZone;

import io.reactivex.rxjava3.functions.Function;

/**
 * Steps from the time-zone service's answer to its zone: kind 0 takes the body's time-zone part
 * (a body without one fails the stream, which then falls back); kind 1 passes the zone on.
 */
public final class ResponseMapper implements Function<Object, Object> {
    /**
     * A shared kind-1 instance, since the object keeps no state besides kind.
     */
    public static final ResponseMapper INSTANCE = new ResponseMapper(1);
    public final int kind;

    public ResponseMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((IpGeoLocationResponseBody) obj).timeZone;
            // Any kind other than 0 acts as the pass-through; a value that is not a zone throws
            // ClassCastException here.
            default:
                return (IpGeoLocationTimeZone) obj;
        }
    }
}
