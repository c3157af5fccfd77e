/*
 * Completes a SingleEmitter with a location. A non-null location always succeeds. For a null one,
 * kind 0 succeeds with an empty Location that has no provider, and any other kind fails with
 * LocationNotFoundException.
 */
package app.location

import android.location.Location
import com.welredex.data.location.exception.LocationNotFoundException
import io.reactivex.rxjava3.core.SingleEmitter

internal class LocationResultHandler(private val emitter: SingleEmitter<Location>,
  private val kind: Int) : Function1<Location?, Unit> {
  override fun invoke(location: Location?) {
    when (kind) {
      // A missing location is reported as an empty one
      0 -> if (location == null) {
        emitter.onSuccess(Location(null as String?))
      } else {
        emitter.onSuccess(location)
      }
      else -> if (location == null) {
        emitter.onError(LocationNotFoundException())
      } else {
        emitter.onSuccess(location)
      }
    }
  }
}
