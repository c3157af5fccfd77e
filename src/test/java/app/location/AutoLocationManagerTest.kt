package app.location

import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prefs.PrefsModule
import app.storage.StorageModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AutoLocationManagerTest {
    private val locale = Locale.getDefault()

    private fun start(): AutoLocationManager {
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(PrefsModule, StorageModule, NetworkModule,
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
        return GlobalContext.get().get<LocationProvider>() as AutoLocationManager
    }

    @After
    fun stop() {
        stopKoin()
        Locale.setDefault(locale)
    }

    @Test
    fun firstRunTakesThePlaceAndZoneOfTheLocalesCountry() {
        Locale.setDefault(Locale.GERMANY)
        val manager = start()
        val place = manager.loadStoredLocation()
        assertEquals("DE", place.countryCode)
        assertEquals(52.5, place.latitude, 0.01)
        assertEquals("Europe/Berlin", manager.resolveTimeZone().zoneId)
        assertEquals("Europe/Berlin", manager.timeZoneState.value!!.zoneId)
    }
}
