/*
 * Holds the onboarding location screen's state as LiveData and drives it from the location
 * provider. On construction it subscribes to the provider's location stream, working on the io
 * scheduler and delivering on the main thread. setCoordinates and setPlace start a lookup whose
 * progress sets loading and whose failure sets errorMessage. Every subscription goes into
 * compositeDisposable, which onCleared disposes.
 */
package app.onboarding

import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import app.preferences.AppPreferences
import com.google.android.libraries.places.api.model.Place
import com.welredex.islamprayertime.R
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.location.LocationProvider
import app.location.AutoLocationManager
import app.location.LogErrorConsumer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class LocationViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    val locationProvider: LocationProvider = get()
    val appPreferences: AppPreferences = get()
    /**
     * This cast and the casts to AutoLocationManager below throw if the injected objects have
     * other types.
     */
    val permissionChecker = get<ExactAlarmPermissions>() as PermissionChecker

    val compositeDisposable = CompositeDisposable()

    var locationDisposable: Disposable = Disposable.empty()

    val cityName = MutableLiveData<String>()
    val countryName = MutableLiveData<String>()
    val latLonText = MutableLiveData<String>()

    val gpsState = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()

    val cameraTarget = MutableLiveData<LatLng>()

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    init {
        compositeDisposable.add(
            (locationProvider as AutoLocationManager).observeLocationData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationUpdateConsumer(this, 0), LogErrorConsumer.SINK_4)
        )
    }

    fun onLocationRequestStarted() {
        loading.value = true
    }

    fun onLocationRequestFinished() {
        loading.value = false
    }

    /**
     * The error itself is not inspected; every failure yields the same message.
     */
    fun onLocationError(error: Throwable) {
        errorMessage.value = getApplication<Application>().getString(R.string.location_unavailable)
    }

    /** Typed coordinates or a point on the map become the place; its time zone follows. */
    fun setCoordinates(latitude: Double, longitude: Double) =
        resolve((locationProvider as AutoLocationManager).resolveLatLng(LatLng(latitude, longitude)))

    /** A place found by the search becomes the place; its time zone follows. */
    fun setPlace(place: Place) = resolve((locationProvider as AutoLocationManager).resolvePlace(place))

    /**
     * loading goes true when the lookup is subscribed and goes false in doFinally after
     * completion, error or disposal. Because doFinally comes after observeOn, completion and error
     * reach it on the main thread, where LiveData values are set. A successful completion does
     * nothing here.
     */
    private fun resolve(lookup: Completable) {
        compositeDisposable.add(
            lookup.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { onLocationRequestStarted() }
                .doFinally { onLocationRequestFinished() }
                .subscribe({ }, { error -> onLocationError(error) })
        )
    }
}
