package app.onboarding

import app.permission.ExactAlarmPermissions
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.f0_2

import appsettings.AppPreferences
import com.google.android.gms.maps.model.LatLng
import disposables.DisposableHolder
import disposables.DisposableSet
import app.location.LocationProvider
import app.location.AutoLocationManager
import app.location.LogErrorConsumer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import scheduling.SchedulerProvider
import uithread.UiSchedulers

class LocationViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    val locationProvider: LocationProvider = get()
    val appPreferences: AppPreferences = get()
    val exactAlarmPermissions: ExactAlarmPermissions = get()

    /**
     * Holds the location subscription so onCleared can dispose it.
     */
    val disposables = DisposableSet(0)

    var cachedHolder = DisposableHolder.emptyReference()

    val cityName = MutableLiveData<String>()
    val countryName = MutableLiveData<String>()
    val latLonText = MutableLiveData<String>()

    val gpsState = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val errorSignal = f0_2<Any>(1)

    val cameraTarget = MutableLiveData<LatLng>()

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Property initializers above run first, so the LiveData fields exist before the consumer can
     * post to them.
     */
    init {
        // Work is subscribed on the background scheduler and results are delivered on the main
        // thread for LiveData updates. Errors go to LogErrorConsumer.SINK_4.
        disposables.add(
            (locationProvider as AutoLocationManager).observeLocationData()
                .subscribeOn(SchedulerProvider.BACKGROUND)
                .observeOn(UiSchedulers.mainThread())
                .subscribe(LocationUpdateConsumer(this, 0), LogErrorConsumer.SINK_4)
        )
    }
}
