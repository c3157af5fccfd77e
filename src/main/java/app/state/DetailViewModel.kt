/*
 * Holds the chosen region's id and name as mutable fields, together with location, app and prayer
 * preference dependencies taken from the global Koin container when the ViewModel is built.
 */
package app.state

import androidx.lifecycle.ViewModel
import app.location.LocationProvider
import app.preferences.AppPreferences
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import prayer.prefs.PrayerPreferences

class DetailViewModel : ViewModel(), KoinComponent {

    /**
     * Both fields start null until a caller assigns them.
     */
    var regionId: String? = null
    var regionName: String? = null

    val repository: LocationProvider =
        GlobalContext.get().get<LocationProvider>()
    val appPreferences: AppPreferences =
        GlobalContext.get().get<AppPreferences>()
    val userPreferences: PrayerPreferences =
        GlobalContext.get().get<PrayerPreferences>()

    override fun getKoin(): Koin = GlobalContext.get()
}
