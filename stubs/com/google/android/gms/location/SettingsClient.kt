// Stand-in for Play services' location SettingsClient: the check succeeds while location is on
// (a provider is enabled); otherwise it fails with a ResolvableApiException whose resolution opens
// the system's location settings.
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class SettingsClient internal constructor(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val source = TaskCompletionSource<LocationSettingsResponse>()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isLocationEnabled && manager.getProviders(true).isNotEmpty()) {
            source.setResult(LocationSettingsResponse())
        } else {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            val resolution = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            source.setException(ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, resolution))
        }
        return source.getTask()
    }
}

class LocationSettingsResponse internal constructor()

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
}
