// Stand-in for Play services' fused location provider (it needs the Play services app): answers
// from the platform LocationManager. The last fix is the newest last-known fix of the enabled
// providers; a current fix is that one when it is young enough, else a single fresh fix from the
// provider that suits the request's priority. Canceling the token ends the request.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun getLastLocation(): Task<Location> {
        val source = TaskCompletionSource<Location>()
        source.trySetResult(lastKnown())
        return source.getTask()
    }

    fun getCurrentLocation(request: CurrentLocationRequest, token: CancellationToken?): Task<Location> {
        val source = if (token != null) TaskCompletionSource<Location>(token) else TaskCompletionSource()
        val last = lastKnown()
        val provider = providerFor(request.getPriority())
        if (last != null && System.currentTimeMillis() - last.time <= request.getMaxUpdateAgeMillis()) {
            source.trySetResult(last)
        } else if (provider == null) {
            source.trySetResult(null)
        } else {
            val signal = CancellationSignal()
            token?.onCanceledRequested { signal.cancel() }
            LocationManagerCompat.getCurrentLocation(manager, provider, signal, TaskExecutors.MAIN_THREAD) {
                source.trySetResult(it)
            }
        }
        return source.getTask()
    }

    @Suppress("MissingPermission")
    private fun lastKnown(): Location? = manager.getProviders(true)
        .mapNotNull { manager.getLastKnownLocation(it) }
        .maxByOrNull { it.time }

    private fun providerFor(priority: Int): String? {
        val order = if (priority == Priority.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        val enabled = manager.getProviders(true)
        return order.firstOrNull { it in enabled }
    }
}
