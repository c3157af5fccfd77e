/*
 * Koin module sharing one instance of each location object for the app's lifetime.
 */
package app.storage

import app.location.AutoLocationManager
import app.location.BackgroundLocationWorkManager
import app.location.LocationProvider
import app.location.LocationRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import settings.LocationPrefs
import settings.LocationStorage

/** The stored place and time zone and the objects that fill them. */
val StorageModule = module {
    // Callers ask for LocationStorage and LocationProvider by interface and receive these
    // implementations.
    single<LocationStorage> { LocationPrefs(get()) }
    single { LocationRepository(androidContext()) }
    single { BackgroundLocationWorkManager(androidContext()) }
    single<LocationProvider> { AutoLocationManager() }
}
