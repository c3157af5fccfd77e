/*
 * Turns a time zone lookup response into a zone id string. It tries the response's zoneName first,
 * then a polygon lookup at the stored coordinates, then the device default.
 */
package app.location;

import com.welredex.api.IpGeoLocationTimeZone;

import io.reactivex.rxjava3.functions.Function;
import reporting.ErrorReporter;

import java.util.TimeZone;

public final class TimeZoneResolver implements Function<Object, Object> {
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
        // An "unknown", null or empty id is reported and replaced by the device default. For
        // example, an empty zoneName followed by an "unknown" polygon result returns
        // TimeZone.getDefault().getID().
        if ("unknown".equals(zoneId) || zoneId == null || zoneId.length() == 0) {
            ErrorReporter.getInstance().report(new Exception("Unknown time zone id from TimeZoneMapper"));
            zoneId = TimeZone.getDefault().getID();
        }
        return zoneId;
    }
}
