package app.location

import android.location.Location
import com.welredex.data.location.exception.LocationNotFoundException

/**
 * Kind 0 never fails on a missing fix. Every other kind emits LocationNotFoundException instead.
 */
internal class LocationResultHandler(private val emitter: yb.a_2,
  private val kind: Int) : Function1<Location?, Unit> {
  override fun invoke(location: Location?) {
    when (kind) {
      // A missing location is reported as an empty one
      0 -> if (location == null) {
        emitter.d(Location(null as String?))
      } else {
        emitter.d(location)
      }
      else -> if (location == null) {
        emitter.b(LocationNotFoundException())
      } else {
        emitter.d(location)
      }
    }
  }
}
