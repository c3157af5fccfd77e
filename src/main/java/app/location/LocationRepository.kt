/*
 * Holds the Android location services used by the location code: a fused location client, a
 * Geocoder in the device locale, a cancellation token slot and an injected time zone API client.
 * reverseGeocode asks that client for the time zone at a coordinate. It caps the wait at seven
 * seconds, maps the response in two steps and replaces any error with a fallback value. Finally it
 * passes the result through a TimeZoneResolver built from the same coordinate.
 */
package app.location

import android.content.Context
import android.location.Geocoder
import app.api.ResponseMapper
import app.api.TimeZoneClient
import app.api.ValueSelector
import app.permission.ExactAlarmPermissions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import io.reactivex.rxjava3.core.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class LocationRepository(context: Context) : KoinComponent {
  private val api: TimeZoneClient = get()
  @JvmField val permissionChecker: ExactAlarmPermissions = get()
  @JvmField val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
  @JvmField val geocoder: Geocoder
  @JvmField var cancellationTokenSource: CancellationTokenSource? = null

  init {
    geocoder = Geocoder(context, Locale.getDefault())
  }

  fun reverseGeocode(latitude: Double, longitude: Double): Single<Any> {
    // The timeout turns a slow reply into an error after 7000 ms, which the onErrorReturn below
    // then replaces.
    val request = api.service.getTimeZone("YOUR_API_KEY", latitude, longitude).timeout(7000L, TimeUnit.MILLISECONDS)
    val mapped = request.map(ResponseMapper(0))
    val converted = mapped.map(ResponseMapper.INSTANCE)
    val withFallback = converted.onErrorReturn(ValueSelector(0))
    return withFallback.map(TimeZoneResolver(latitude, longitude))
  }
}
