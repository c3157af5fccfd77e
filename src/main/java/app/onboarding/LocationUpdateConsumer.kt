/*
 * Receives places from an Rx stream and copies each one into the onboarding view model's LiveData
 * fields in one pass, so the texts and the map move together.
 */
package app.onboarding

import app.model.LocationInfo
import io.reactivex.rxjava3.functions.Consumer

/** Posts each stored place to the onboarding location texts and the map's camera target. */
class LocationUpdateConsumer(val viewModel: LocationViewModel, val kind: Int) : Consumer<LocationInfo> {
    override fun accept(location: LocationInfo) {
        // The first known place name, in the same order as LocationInfo.displayName; empty where
        // the place has none (the map's text observers take a String).
        viewModel.cityName.value = location.locality ?: location.subLocality
            ?: location.subAdminArea ?: location.adminArea ?: location.featureName ?: ""
        // The country gets the same empty fallback as the city above.
        viewModel.countryName.value = location.countryName ?: ""
        viewModel.latLonText.value = location.formatCoordinates()
        viewModel.cameraTarget.value = location.toLatLng()
    }
}
