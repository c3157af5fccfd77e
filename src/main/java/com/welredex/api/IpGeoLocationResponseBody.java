package com.welredex.api;

/**
 * Response body of the time-zone service; its time zone part.
 */
public final class IpGeoLocationResponseBody {
    public final IpGeoLocationTimeZone timeZone;

    public IpGeoLocationResponseBody(IpGeoLocationTimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
