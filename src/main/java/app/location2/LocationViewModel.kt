/*
 * Holds the state for the location settings screens and subscribes to the auto-location manager's
 * streams on construction. Each stream is subscribed on the io scheduler, delivered on the main
 * thread to a LocationViewModelConsumer, and has its own error sink. MutableLiveData fields are
 * exposed for the views to observe. Every subscription goes into one CompositeDisposable, which
 * onCleared disposes.
 */
package app.location2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.location.LogErrorConsumer
import app.model.TimeZoneInfo
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.preferences.AppPreferences
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.LocationStorage

/** LocationViewModel for fragment */
class LocationViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    /**
     * get() resolves from Koin, so every dependency must be registered before this view model is
     * created.
     */
    val locationRepository: LocationProvider = get()
    val appPreferences: AppPreferences = get()
    @JvmField
    val permissionChecker = get<ExactAlarmPermissions>() as PermissionChecker

    val disposables = CompositeDisposable()
    /**
     * The field starts as an already-empty Disposable, so it is never null.
     */
    var locationDisposable: Disposable = Disposable.empty()

    val cityLiveData: MutableLiveData<String> = MutableLiveData()
    val countryLiveData = MutableLiveData<String>()
    val latLonLiveData = MutableLiveData<String>()
    val autoTimeZoneLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val locationErrorLiveData = MutableLiveData<Throwable>()
    val timeZoneLiveData = MutableLiveData<String>()
    val timeZoneNameLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Boolean>()

    /**
     * This stream carries a coordinate rather than text.
     */
    val timeZoneListLiveData: MutableLiveData<LatLng> = MutableLiveData()
    /**
     * The first element is a flag and the second is a date that may be null.
     */
    val dstInfoLiveData: MutableLiveData<Pair<Boolean, Date?>> = MutableLiveData()

    init {
        // Auto location is switched off before the streams are observed when permissionChecker
        // reports no background location.
        if (isAutoLocationEnabled() && !permissionChecker.hasBackgroundLocation()) {
            (locationRepository as AutoLocationManager).setAutoLocationEnabled(false)
        }

        // Location, time zone and auto time zone updates are delivered on the main thread
        val io = Schedulers.io()
        // The same cast appears in isAutoLocationEnabled, so any LocationProvider that is not an
        // AutoLocationManager fails at construction.
        val manager = locationRepository as AutoLocationManager
        disposables.add(
            manager.observeLocationData()
                .subscribeOn(io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationViewModelConsumer(this, 1), LogErrorConsumer.SINK_6)
        )

        val timeZoneState = manager.timeZoneState
        disposables.add(
            timeZoneState.hide().distinctUntilChanged { info: TimeZoneInfo -> info.zoneId }.hide()
                .subscribeOn(io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationViewModelConsumer(this, 2), LogErrorConsumer.SINK_7)
        )

        val autoTimeZoneState = manager.autoTimeZoneState
        disposables.add(
            autoTimeZoneState.distinctUntilChanged().hide()
                .subscribeOn(io)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationViewModelConsumer(this, 0), LogErrorConsumer.SINK_5)
        )
    }

    /**
     * The flag is read straight from the SharedPreferences and defaults to false when the key is
     * absent.
     */
    fun isAutoLocationEnabled() =
        ((locationRepository as AutoLocationManager).locationPrefs as LocationStorage).preferences
            .getBoolean("LOCATION_AUTO_LOCATION_ENABLED", false)

    /**
     * This reads element 2 of appPreferences.colors, so colors needs at least three entries.
     */
    fun getTimeZoneIndex() = appPreferences.colors[2]

    /** A place search or map lookup, with the device lookup's progress and error handling. */
    fun resolve(lookup: Completable) {
        // No subscribeOn is set, so subscription work runs on the calling thread unless lookup
        // schedules itself. Consumer 3 runs when the subscription starts. The action runs after
        // completion, error or disposal. Errors go to consumer 4, and success does nothing
        // further.
        disposables.add(
            lookup.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(LocationViewModelConsumer(this, 3))
                .doFinally(LocationViewModelAction(this, 0))
                .subscribe({}, LocationViewModelConsumer(this, 4))
        )
    }

    override fun onCleared() {
        // After this call the composite disposes anything later added to it, so resolve has no
        // lasting effect once the model is cleared.
        disposables.dispose()
    }
}
