/*
 * Unpacks stream values into the view model's LiveData, choosing the targets by kind. Values are
 * cast without checks, so a consumer given the wrong kind of value throws ClassCastException.
 * Setting LiveData values requires the main thread.
 */
package app.location2

import app.model.LocationInfo
import app.model.TimeZoneInfo
import io.reactivex.rxjava3.functions.Consumer
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Posts the location streams to the view model's LiveData. Kind 0 takes the auto time zone flag,
 * 1 a location, 2 a time zone, 3 the start of a lookup and 4 its error.
 */
class LocationViewModelConsumer(val viewModel: LocationViewModel, val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            0 -> viewModel.autoTimeZoneLiveData.value = value as Boolean
            1 -> {
                val location = value as LocationInfo
                // The first known place name, in the same order as LocationInfo.displayName.
                viewModel.cityLiveData.value = location.locality ?: location.subLocality
                    ?: location.subAdminArea ?: location.adminArea ?: location.featureName
                // countryName may be null, and it is posted as it is.
                viewModel.countryLiveData.value = location.countryName
                viewModel.latLonLiveData.value = location.formatCoordinates()
                viewModel.timeZoneListLiveData.value = location.toLatLng()
            }
            2 -> {
                val info = value as TimeZoneInfo
                // An unknown id gives GMT instead of failing.
                val zone = TimeZone.getTimeZone(info.zoneId)
                // The daylight flag comes from the rules of info.now's zone at its instant, and it
                // picks the daylight or the standard long name.
                val inDaylightTime = info.now.zone.rules.isDaylightSavings(info.now.toInstant())
                viewModel.timeZoneNameLiveData.value = zone.getDisplayName(inDaylightTime, TimeZone.LONG, Locale.getDefault())
                viewModel.timeZoneLiveData.value = info.formatGmtOffset()
                // The next change of daylight time, if the zone has one: an end while it is on,
                // a beginning while it is off.
                val next = info.now.zone.rules.nextTransition(info.now.toInstant())
                // nextTransition returns null for zones with a fixed offset, which leaves the date
                // null; any offset change counts, not only daylight ones.
                viewModel.dstInfoLiveData.value = Pair(inDaylightTime, next?.let { Date.from(it.instant) })
            }
            3 -> viewModel.progressLiveData.value = true
            else -> viewModel.locationErrorLiveData.value = value as Throwable
        }
    }
}
