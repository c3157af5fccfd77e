/*
 * Holds the stores that the settings screen edits. It posts a date formatter to calendarChanged
 * when created and after each change.
 */
package app.hijri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prayer.prefs.PrayerPreferences
import settings.HijriPrefs
import java.time.ZonedDateTime

/** The Hijri settings screen's stores, and the Hijri date it previews. */
class HijriSettingsViewModel : ViewModel(), KoinComponent {
    val colors: AppPreferences = get()
    /** The Gregorian date format of the preview. */
    val calendarProvider: PrayerPreferences = get()
    val hijriSettings: HijriPrefs = get()
    val hijriCalendar: HijriCalendarProvider = get()

    /** Writes a moment's Hijri date with the calendar and day adjustment stored now. */
    fun interface HijriFormat {
        fun format(dateTime: ZonedDateTime): String
    }

    val calendarChanged = MutableLiveData<HijriFormat>()

    init {
        updateHijriDate()
    }

    /** Tells the screen to write the Hijri date again, after a setting changed. */
    fun updateHijriDate() {
        // A new lambda instance each time, so observers fire even though the logic is unchanged.
        // The lambda reads the stored calendar settings when it is called, not when it is posted.
        calendarChanged.value = HijriFormat { hijriCalendar.toHijriDate(it, null).displayName }
    }
}
