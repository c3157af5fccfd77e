/*
 * Dispatches the screen's row clicks by kind, through navigation actions or, for the place search,
 * an activity launch.
 */
package app.location2

import androidx.navigation.fragment.findNavController
import app.settings2.ActionListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.welredex.islamprayertime.R
import com.welredex.settings.location.FragmentLocationSettings

/**
 * The rows of the location settings screen: kind 0 the device location, 1 the map, 2 the place
 * search, 3 the time-zone list.
 */
class LocationSettingsClickListener(val fragment: FragmentLocationSettings, val kind: Int) : ActionListener {
    override fun onClick() {
        // Any kind above 2 opens the time-zone list.
        when (kind) {
            0 -> fragment.requestLocation()
            1 -> fragment.findNavController().navigate(R.id.action_navigate_map)
            2 -> {
                // The Places search returns only the fields requested, so the place handed on
                // later has just coordinates, address parts and a name.
                val fields = listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS, Place.Field.NAME)
                // OVERLAY shows the search on top of the current screen.
                val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .build(fragment.requireContext())
                // The result comes back to LocationResultListener kind 0.
                fragment.permissionLauncher.launch(intent)
            }
            else -> fragment.findNavController().navigate(R.id.action_navigate_region_list)
        }
    }
}
