/*
 * Holds one time-zone name; the no-argument constructor leaves that name null.
 */
package com.welredex.api;

public final class IpGeoLocationTimeZone {
    public final String zoneName;

    public IpGeoLocationTimeZone() {
        this(null);
    }

    public IpGeoLocationTimeZone(String zoneName) {
        this.zoneName = zoneName;
    }
}
