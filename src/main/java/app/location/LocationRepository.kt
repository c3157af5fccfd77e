package app.location

import android.content.Context
import android.location.Geocoder
import app.api.ResponseMapper
import app.api.TimeZoneClient
import app.api.ValueSelector
import app.permission.ExactAlarmPermissions
import fe.KoinComponent
import fe.get
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class LocationRepository(context: Context) : KoinComponent {
  private val api: TimeZoneClient = get()
  private val exactAlarmPermissions: ExactAlarmPermissions = get()
  private val zoneStore: n5.a_2 = n5.a_2(context)
  private val geocoder: Geocoder
  var locationClient: x5.b_2? = null

  init {
    geocoder = Geocoder(context, Locale.getDefault())
  }

  fun reverseGeocode(latitude: Double, longitude: Double): bc.i_2 {
    // The request times out after 7000 ms.
    val request = api.service.getTimeZone("YOUR_API_KEY", latitude, longitude).f(7000L, TimeUnit.MILLISECONDS)
    // The response is mapped twice and given a fallback through ValueSelector. The coordinates are
    // then passed to TimeZoneResolver for the final result.
    val mapped = bc.i_2(request, ResponseMapper(0), 1)
    val converted = bc.i_2(mapped, ResponseMapper.INSTANCE, 1)
    val withFallback = bc.l_2(converted, ValueSelector(0))
    return bc.i_2(withFallback, TimeZoneResolver(latitude, longitude), 1)
  }
}
