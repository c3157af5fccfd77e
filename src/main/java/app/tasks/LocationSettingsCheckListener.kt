/*
 * Completion callback that turns the success or failure of the settings check into the screen's
 * next step.
 */
package app.tasks

import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.welredex.settings.location.FragmentLocationSettings

/**
 * The answer of the location settings check: with location on, the device location is requested;
 * otherwise the system's prompt to turn it on is shown, and its result goes to the settings
 * launcher. Other failures are dropped.
 */
class LocationSettingsCheckListener(val fragment: FragmentLocationSettings, val kind: Int) :
    OnCompleteListener<LocationSettingsResponse> {
    override fun onComplete(task: Task<LocationSettingsResponse>) {
        try {
            // Given the Class argument, getResult throws the ApiException on failure instead of
            // returning, which sends every failed check to the catch.
            task.getResult(ApiException::class.java)
            fragment.requestLocation()
        } catch (exception: ApiException) {
            // Only RESOLUTION_REQUIRED carries a resolution intent. Other status codes, such as
            // settings that cannot be changed, end here with nothing shown.
            if (exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                // The cast holds because Play services reports RESOLUTION_REQUIRED as a
                // ResolvableApiException.
                val resolvable = exception as ResolvableApiException
                fragment.settingsLauncher.launch(IntentSenderRequest.Builder(resolvable.resolution).build())
            }
        }
    }
}
