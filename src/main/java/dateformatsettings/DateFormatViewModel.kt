/*
 * Holds the two preference objects that the date format screen reads.
 */
package dateformatsettings

import androidx.lifecycle.ViewModel
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prayer.prefs.PrayerPreferences

/** The accent colours and the stored date format for the date format screen. */
class DateFormatViewModel : ViewModel(), KoinComponent {
    /**
     * Both fields are resolved from Koin when the view model is built.
     */
    val settingsRepository: AppPreferences = get()
    val dateSettings: PrayerPreferences = get()
}
