// Stand-in for the app's time-zone web API client (its service and endpoint are not in the
// project): getTimeZone answers from timeshape's border polygons (PolygonStore) instead of a
// server; the key is not used. A point without a known zone gives a body without a zone name.
package app.api

import app.location.PolygonStore
import com.welredex.api.IpGeoLocationResponseBody
import com.welredex.api.IpGeoLocationTimeZone
import io.reactivex.rxjava3.core.Single

class TimeZoneClient {
    val service = Service()

    class Service {
        fun getTimeZone(apiKey: String, latitude: Double, longitude: Double): Single<IpGeoLocationResponseBody> =
            Single.fromCallable {
                IpGeoLocationResponseBody(IpGeoLocationTimeZone(PolygonStore.findZoneId(latitude, longitude)))
            }
    }
}
