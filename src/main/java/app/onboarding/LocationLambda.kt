/*
 * Observer callback for the onboarding location fragment, where kind chooses what each value does.
 * A loading value of true disables both buttons and shows a blocking progress dialog, unless one
 * is already attached under its tag. A value of false posts a delayed runnable on the main looper
 * that undoes this. Text values go to the city, country or coordinates view, and coordinates also
 * reveal the location layout unless the stored default-location flag is set.
 */
package app.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.onboarding.FragmentOnboardingLocation
import app.location.AutoLocationManager
import progress.BlockingProgressFragment
import settings.LocationStorage

// kind 0: loading state, 1: location unavailable, 2: city, 3: country, otherwise: coordinates.
class LocationLambda(
    private val fragment: FragmentOnboardingLocation,
    private val kind: Int,
) : (Any?) -> Unit {

    /**
     * Bound to the main looper so the delayed hide runs on the UI thread; the same Handler
     * instance is needed later to cancel it.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Re-enables the buttons and dismisses the progress dialog; does nothing once the fragment is
    // gone.
    private val hide = Runnable {
        if (!fragment.isAdded) return@Runnable
        fragment.buttonGps.isEnabled = true
        fragment.buttonSearch.isEnabled = true
        val progressHost = fragment.childFragmentManager
            .findFragmentByTag("TAG_PROGRESS_DIALOG") as? BlockingProgressFragment
        if (progressHost?.isAdded == true) {
            progressHost.dismiss()
        }
    }

    override fun invoke(value: Any?) {
        when (kind) {
            // The value must be a Boolean here; anything else fails the cast.
            0 -> if (value as Boolean) {
                // Dropping a pending hide lets a quick false-then-true keep the buttons disabled
                // and the dialog up.
                handler.removeCallbacks(hide)
                fragment.buttonGps.isEnabled = false
                fragment.buttonSearch.isEnabled = false
                val progressHost = fragment.childFragmentManager
                    .findFragmentByTag("TAG_PROGRESS_DIALOG") as BlockingProgressFragment?
                if (progressHost == null || !progressHost.isAdded) {
                    BlockingProgressFragment().apply {
                        arguments = Bundle().apply {
                            putInt(
                                "BLOCKING_PROGRESS_INDICATOR_COLOR",
                                ContextCompat.getColor(fragment.requireContext(), R.color.blue_3)
                            )
                            putInt(
                                "BLOCKING_PROGRESS_TRACK_COLOR",
                                ContextCompat.getColor(
                                    fragment.requireContext(),
                                    R.color.monochrome_85
                                )
                            )
                        }
                    }.also {
                        it.show(
                            fragment.childFragmentManager,
                            "TAG_PROGRESS_DIALOG"
                        )
                    }
                }
            } else {
                // Hiding waits 500 ms, so the buttons stay disabled until then. A later true
                // cancels this pending runnable.
                handler.postDelayed(hide, 500)
            }

            // The value is ignored; the toast text is fixed.
            1 -> Toast.makeText(
                fragment.requireContext(),
                R.string.location_unavailable,
                Toast.LENGTH_LONG
            ).show()

            else -> updateText(value as String)
        }
    }

    fun updateText(text: String) {
        when (kind) {
            2 -> fragment.textViewCity.text = text
            3 -> fragment.textViewCountry.text = text
            else -> {
                fragment.textViewLatLon.text = text
                // Reads the flag through casts to AutoLocationManager and LocationStorage, and a
                // missing key counts as false. This path only ever shows the layout, never hides
                // it.
                if (!((fragment.locationViewModel.locationProvider as AutoLocationManager).locationPrefs as LocationStorage)
                        .preferences.getBoolean("LOCATION_STORAGE_DEFAULT_LOCATION", false)
                ) {
                    fragment.layoutLocation.visibility = View.VISIBLE
                }
            }
        }
    }
}
