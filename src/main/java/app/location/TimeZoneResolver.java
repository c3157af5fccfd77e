package app.location;

import com.welredex.api.IpGeoLocationTimeZone;

import java.util.TimeZone;

public final class TimeZoneResolver implements ub.d_2 {
    public final double latitude;
    public final double longitude;

    public TimeZoneResolver(double d, double d2) {
        this.latitude = d;
        this.longitude = d2;
    }

    @Override
    public final Object apply(Object obj) {
        IpGeoLocationTimeZone ipGeoLocationTimeZone = (IpGeoLocationTimeZone) obj;
        String zoneId = ipGeoLocationTimeZone.zoneName;
        // Without a zone from the service, look it up from the coordinates.
        if (zoneId == null || zoneId.length() == 0) {
            zoneId = PolygonStore.resolveZoneId(this.latitude, this.longitude);
        }
        // An id of "unknown", or one still null or empty after the polygon lookup, is reported and
        // replaced by the device zone id.
        if (dd.i_2.b0(zoneId, "unknown", false) || zoneId == null || zoneId.length() == 0) {
            p7.d_2.a().b(new Exception("Unknown time zone id from TimeZoneMapper"));
            zoneId = TimeZone.getDefault().getID();
        }
        return zoneId;
    }
}
