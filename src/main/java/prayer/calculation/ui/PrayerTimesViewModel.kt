package prayer.calculation.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.model.CalendarEntry
import app.preferences.AppPreferences
import app.prayer.PrayerTimes2
import app.prayer2.CalculationSettings
import java.time.ZonedDateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PrayerTimesViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    private val settingsRepository = get<CalculationSettings>()

    private val calculator = get<AppPreferences>()

    lateinit var prayerTimes: PrayerTimes2

    /**
     * Evaluated once at construction, so every later updatePrayerTimes call recomputes for this
     * same date and zone.
     */
    private val date: ZonedDateTime = (get<LocationProvider>() as AutoLocationManager).resolveTimeZone().second

    lateinit var fajrTime: String
    lateinit var sunriseTime: String
    lateinit var zuhrTime: String
    lateinit var asrTime: String
    lateinit var maghribTime: String
    lateinit var ishaTime: String

    /**
     * Runs after the property initializers above, so date is already set, and fills every lateinit
     * field before any caller can read one.
     */
    init {
        updatePrayerTimes()
    }

    /**
     * Replaces prayerTimes and all six strings together; call it after settings change to refresh
     * them.
     */
    fun updatePrayerTimes() {
        prayerTimes = PrayerTimes2(getApplication<Application>().applicationContext!!, date)
        fajrTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.FAJR)
        sunriseTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.SUNRISE)
        zuhrTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.ZUHR)
        asrTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.ASR)
        maghribTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.MAGHRIB)
        ishaTime = prayerTimes.getFormattedPrayerTime(CalendarEntry.ISHA)
    }
}
