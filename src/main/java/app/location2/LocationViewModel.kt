package app.location2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.f0_2
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.location.LogErrorConsumer
import app.permission.NetworkMonitor
import java.util.Date
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import preferences.AppPreferences
import settings.LocationStorage

/** LocationViewModel for fragment */
class LocationViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    val locationRepository: LocationProvider = get()
    val appPreferences: AppPreferences = get()
    val networkMonitor: NetworkMonitor = get()

    /**
     * Holds all three stream subscriptions, so onCleared can release them in one call.
     */
    val disposables = sb.a_2(0)
    var cachedTimeZone: AtomicReference<*> = sb.b_2.e()

    val cityLiveData: MutableLiveData<String> = MutableLiveData()
    val countryLiveData = MutableLiveData<String>()
    val latLonLiveData = MutableLiveData<String>()
    val autoTimeZoneLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val locationErrorLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val timeZoneLiveData = MutableLiveData<String>()
    val timeZoneNameLiveData = MutableLiveData<String>()
    val progressLiveData = f0_2(1)

    val timeZoneListLiveData: MutableLiveData<String> = MutableLiveData()
    val dstInfoLiveData: MutableLiveData<Pair<Boolean, Date?>> = MutableLiveData()

    init {
        // Auto location is switched off before the streams are observed when networkMonitor
        // reports no background location.
        if (isAutoLocationEnabled() && !networkMonitor.hasBackgroundLocation()) {
            locationRepository.isAutoLocationEnabled = false
        }

        // Location, time zone and auto time zone updates are delivered on the main thread
        val io = gc.e_2.b
        // Location updates go to consumer kind 1, time zone to kind 2, and auto time zone to kind
        // 0.
        disposables.a(
            locationRepository.observeLocationData()
                .l(io)
                .f(qb.c_2.a())
                .i(LocationViewModelConsumer(this, 1), LogErrorConsumer.SINK_6)
        )

        val timeZoneState = locationRepository.timeZoneState
        val comparer = fc.a_2.h
        disposables.a(
            ac.g_2(ac.c_2(ac.g_2(timeZoneState), i9.b_2(2), comparer, 0))
                .l(io)
                .f(qb.c_2.a())
                .i(LocationViewModelConsumer(this, 2), LogErrorConsumer.SINK_7)
        )

        val autoTimeZoneState = locationRepository.autoTimeZoneState
        val keySelector = f5.a_2.o
        // A null key selector fails here with this message, during construction.
        Objects.requireNonNull(keySelector, "keySelector is null")
        disposables.a(
            ac.g_2(ac.c_2(autoTimeZoneState, keySelector, comparer, 0))
                .l(io)
                .f(qb.c_2.a())
                .i(LocationViewModelConsumer(this, 0), LogErrorConsumer.SINK_5)
        )
    }

    /**
     * Reads the stored flag directly, with false as the default. A repository or storage of
     * another type throws on the cast.
     */
    fun isAutoLocationEnabled() =
        ((locationRepository as AutoLocationManager).storage as LocationStorage).preferences
            .getBoolean("LOCATION_AUTO_LOCATION_ENABLED", false)

    fun getTimeZoneIndex() = appPreferences.selectedIndices()[2]

    override fun onCleared() {
        disposables.c()
    }
}
