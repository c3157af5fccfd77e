// Stand-ins for Play services' location request values (CurrentLocationRequest, LocationRequest,
// LocationSettingsRequest, Priority): plain holders of what the app sets and the stand-in
// clients read.
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    const val PRIORITY_LOW_POWER = 104
}

class CurrentLocationRequest private constructor(
    private val maxUpdateAgeMillis: Long,
    private val priority: Int,
    private val durationMillis: Long,
) {
    fun getMaxUpdateAgeMillis() = maxUpdateAgeMillis
    fun getPriority() = priority
    fun getDurationMillis() = durationMillis

    class Builder {
        private var maxUpdateAgeMillis = 60_000L
        private var priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY
        private var durationMillis = Long.MAX_VALUE
        fun setMaxUpdateAgeMillis(millis: Long) = apply { maxUpdateAgeMillis = millis }
        fun setPriority(value: Int) = apply { priority = value }
        fun setDurationMillis(millis: Long) = apply { durationMillis = millis }
        fun build() = CurrentLocationRequest(maxUpdateAgeMillis, priority, durationMillis)
    }
}

class LocationRequest private constructor(private val intervalMillis: Long) {
    fun getIntervalMillis() = intervalMillis

    class Builder(private val intervalMillis: Long) {
        fun build() = LocationRequest(intervalMillis)
    }
}

class LocationSettingsRequest private constructor(
    private val requests: List<LocationRequest>,
    private val alwaysShow: Boolean,
) {
    fun getLocationRequests() = requests
    fun isAlwaysShow() = alwaysShow

    class Builder {
        private val requests = ArrayList<LocationRequest>()
        private var alwaysShow = false
        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }
        fun addAllLocationRequests(all: Collection<LocationRequest?>) = apply { requests.addAll(all.filterNotNull()) }
        fun setAlwaysShow(show: Boolean) = apply { alwaysShow = show }
        fun build() = LocationSettingsRequest(requests, alwaysShow)
    }
}
