package app.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prefs.PrefsModule
import app.storage.StorageModule
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.Place
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()
    private val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun device() {
        Locale.setDefault(Locale.GERMANY)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"))
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @After
    fun stop() {
        stopKoin()
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
    }

    private fun start(): AutoLocationManager {
        stopKoin()
        startKoin {
            androidContext(app)
            modules(PrefsModule, StorageModule, NetworkModule,
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        return GlobalContext.get().get<LocationProvider>() as AutoLocationManager
    }

    /** A fix on the network provider, and what the geocoder answers for it. */
    private fun fix(manager: AutoLocationManager, lat: Double, lng: Double, city: String) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
        shadowOf(manager.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply {
            locality = city; latitude = lat; longitude = lng
        }))
    }

    private fun awaitCity(manager: AutoLocationManager, city: String) {
        val until = System.currentTimeMillis() + 10_000
        while (manager.loadStoredLocation().locality != city && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(city, manager.loadStoredLocation().locality)
    }

    @Test
    fun firstRunTakesThePlaceAndZoneOfTheLocalesCountry() {
        val manager = start()
        val place = manager.loadStoredLocation()
        assertEquals("DE", place.countryCode)
        assertEquals(52.5, place.latitude, 0.01)
        assertEquals("Europe/Berlin", manager.resolveTimeZone().zoneId)
        assertEquals("Europe/Berlin", manager.timeZoneState.value!!.zoneId)
    }

    @Test
    fun deviceLocationStoresEachFixAndTheDeviceZone() {
        val manager = start()
        fix(manager, 48.1372, 11.5756, "München")
        manager.locateWithTimeout(60_000).subscribe()
        awaitCity(manager, "München")
        fix(manager, 50.9375, 6.9603, "Köln")
        manager.locateWithTimeout(60_000).subscribe()
        awaitCity(manager, "Köln")
        assertEquals(50.9375, manager.loadStoredLocation().latitude, 0.001)
        assertEquals("Europe/Paris", manager.timeZoneState.value!!.zoneId)
    }

    @Test
    fun aPointOnTheMapSetsThePlaceAndItsZone() {
        val manager = start()
        shadowOf(manager.locationRepository.geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { locality = "Tokio" }))
        manager.resolveLatLng(LatLng(35.6895, 139.6917)).blockingAwait()
        assertEquals("Tokio", manager.loadStoredLocation().locality)
        assertEquals(35.6895, manager.loadStoredLocation().latitude, 0.001)
        assertEquals("Asia/Tokyo", manager.resolveTimeZone().zoneId)
    }

    @Test
    fun aFoundPlaceSetsThePlaceAndItsZone() {
        val manager = start()
        val place = Place("Nairobi", -1.2833, 36.8167, AddressComponents(listOf(
            AddressComponent("Nairobi", "Nairobi", listOf("locality")),
            AddressComponent("Kenia", "KE", listOf("country")))))
        manager.resolvePlace(place).blockingAwait()
        assertEquals("KE", manager.loadStoredLocation().countryCode)
        assertEquals("Nairobi", manager.loadStoredLocation().locality)
        assertEquals("Africa/Nairobi", manager.timeZoneState.value!!.zoneId)
    }

    @Test
    fun theBackgroundWorkerUpdatesThePlace() {
        val manager = start()
        fix(manager, 53.5511, 9.9937, "Hamburg")
        manager.setAutoLocationEnabled(true)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("LOCATION_UPDATE_WORK_NAME").get().single()
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        driver.setInitialDelayMet(work.id)
        driver.setPeriodDelayMet(work.id)
        awaitCity(manager, "Hamburg")
    }
}
