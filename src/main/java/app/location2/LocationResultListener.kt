/*
 * Serves both result paths of the location settings screen: onActivityResult for launched
 * activities and onFragmentResult for the permission dialog. Each success path ends in the
 * fragment or its view model, which holds the location state.
 */
package app.location2

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import app.location.AutoLocationManager
import app.permission.PermissionResult
import app.permission.PermissionStatus
import app.permission.PermissionType
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.welredex.islamprayertime.R
import com.welredex.settings.location.FragmentLocationSettings
import reporting.ErrorReporter

/**
 * Results that come back to the location settings screen. Kind 0: the place search; a found place
 * becomes the stored place. Kind 1: the location settings prompt; once location is on, the device
 * location is requested. Kind 2: the permission dialog; a granted location permission requests the
 * device location.
 */
class LocationResultListener(val fragment: FragmentLocationSettings, val kind: Int) :
    ActivityResultCallback<ActivityResult>, FragmentResultListener {

    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val viewModel = fragment.viewModel
                    // RESULT_OK from the search carries the place intent; without it, the !!
                    // throws NullPointerException.
                    val place = Autocomplete.getPlaceFromIntent(result.data!!)
                    // resolvePlace turns the place into the value viewModel.resolve takes; the
                    // cast needs an AutoLocationManager repository.
                    viewModel.resolve((viewModel.locationRepository as AutoLocationManager).resolvePlace(place))
                }
                // Any other code, such as a cancelled search, does nothing.
                AutocompleteActivity.RESULT_ERROR -> {
                    Toast.makeText(fragment.requireContext(), R.string.location_unavailable, Toast.LENGTH_SHORT).show()
                    ErrorReporter.getInstance().report(Exception("Place search failed"))
                }
            }
            else -> if (result.resultCode == Activity.RESULT_OK) {
                fragment.requestLocation()
            }
        }
    }

    /**
     * requestKey and kind are not checked. A missing result, another permission type or a denial
     * does nothing.
     */
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val result = bundle.getParcelable<PermissionResult>("PERMISSION_REQUEST_RESULT")
        if (result?.permissionType == PermissionType.PERMISSION_LOCATION &&
            result.result == PermissionStatus.PERMISSION_GRANTED) {
            fragment.requestLocation()
        }
    }
}
