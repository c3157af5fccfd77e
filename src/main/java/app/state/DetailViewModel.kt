package app.state

import androidx.lifecycle.ViewModel
import app.location.LocationProvider
import app.settings.AppPreferences
import prayer.prefs.PrayerPreferences

class DetailViewModel : ViewModel(), fe.a_2 {

    /**
     * Both stay null until a caller assigns them.
     */
    var primaryText: String? = null
    var secondaryText: String? = null

    /**
     * Resolved once at construction, from the same root that getKoin returns.
     */
    val resourceRepository: LocationProvider =
        v2.f_2.n().a.b.a(LocationProvider::class) as LocationProvider
    val appPreferences: AppPreferences =
        v2.f_2.n().a.b.a(AppPreferences::class) as AppPreferences
    val userPreferences: PrayerPreferences =
        v2.f_2.n().a.b.a(PrayerPreferences::class) as PrayerPreferences

    override fun getKoin(): ee.a_2 = v2.f_2.n()
}
