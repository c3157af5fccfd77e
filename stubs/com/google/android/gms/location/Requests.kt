// Stand-ins for Play services' location request values (CurrentLocationRequest, LocationRequest,
// LocationSettingsRequest, Priority): plain holders of what the stand-in clients read.
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    const val PRIORITY_LOW_POWER = 104
}

class CurrentLocationRequest private constructor(
    private val maxUpdateAgeMillis: Long,
    private val priority: Int,
) {
    fun getMaxUpdateAgeMillis() = maxUpdateAgeMillis
    fun getPriority() = priority

    class Builder {
        private var maxUpdateAgeMillis = 60_000L
        private var priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY
        fun setMaxUpdateAgeMillis(millis: Long) = apply { maxUpdateAgeMillis = millis }
        fun setPriority(value: Int) = apply { priority = value }
        /**
         * The duration is ignored here; the library ends the request once it has passed.
         */
        fun setDurationMillis(millis: Long) = this
        fun build() = CurrentLocationRequest(maxUpdateAgeMillis, priority)
    }
}

class LocationRequest private constructor() {
    /**
     * The interval is dropped here, so the built request holds nothing.
     */
    class Builder(intervalMillis: Long) {
        fun build() = LocationRequest()
    }
}

/** The settings check reads nothing of the request: it only asks whether location is on. */
class LocationSettingsRequest private constructor() {
    class Builder {
        fun addAllLocationRequests(all: Collection<LocationRequest?>) = this
        fun setAlwaysShow(show: Boolean) = this
        fun build() = LocationSettingsRequest()
    }
}
