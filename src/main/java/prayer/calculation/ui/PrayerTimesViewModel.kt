/*
 * Computes the prayer times for a single moment and exposes each as a formatted string. The moment
 * is captured once at construction from the resolved time zone. updatePrayerTimes rebuilds
 * PrayerTimes2 for that same instant, so it reflects changed settings but never moves to a new
 * day.
 */
package prayer.calculation.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.model.Prayer
import app.preferences.AppPreferences
import app.prayer.PrayerTimes2
import app.prayer2.CalculationSettings
import java.time.ZonedDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PrayerTimesViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    @JvmField
    val settingsRepository = get<CalculationSettings>()

    val calculator = get<AppPreferences>()

    lateinit var prayerTimes: PrayerTimes2

    /**
     * This is evaluated once, so the view model keeps reporting the day it was created on.
     */
    private val date: ZonedDateTime = (get<LocationProvider>() as AutoLocationManager).resolveTimeZone().now

    lateinit var fajrTimeString: String
    lateinit var sunriseTimeString: String
    lateinit var dhuhrTimeString: String
    lateinit var asrTimeString: String
    lateinit var maghribTimeString: String
    lateinit var ishaTimeString: String

    /**
     * This runs after the property initializers above, so date is already set. After construction,
     * every lateinit string below holds a value.
     */
    init {
        updatePrayerTimes()
    }

    fun updatePrayerTimes() {
        prayerTimes = PrayerTimes2(getApplication<Application>().applicationContext!!, date)
        fajrTimeString = prayerTimes.getFormattedPrayerTime(Prayer.FAJR)
        sunriseTimeString = prayerTimes.getFormattedPrayerTime(Prayer.SUNRISE)
        dhuhrTimeString = prayerTimes.getFormattedPrayerTime(Prayer.ZUHR)
        asrTimeString = prayerTimes.getFormattedPrayerTime(Prayer.ASR)
        maghribTimeString = prayerTimes.getFormattedPrayerTime(Prayer.MAGHRIB)
        ishaTimeString = prayerTimes.getFormattedPrayerTime(Prayer.ISHA)
    }
}
