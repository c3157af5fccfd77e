/*
 * Holds the two preference objects that the language screen reads.
 */
package language

import androidx.lifecycle.ViewModel
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prayer.prefs.PrayerPreferences

/** The accent colours and the stored language for the language screen. */
class LanguageSettingsViewModel : ViewModel(), KoinComponent {
    /**
     * Both fields are resolved from Koin when the view model is built.
     */
    val colors: AppPreferences = get()
    val languageState: PrayerPreferences = get()
}
