/*
 * Reads and writes display settings kept in the SharedPreferences behind DisplayPrefs. Each getter
 * reads afresh on every access, and each falls back to a default when nothing is stored.
 */
package prayer.prefs

import android.text.format.DateFormat
import app.model.Language
import java.time.format.FormatStyle
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import settings.DisplayPrefs
import settings.DisplayPreferences

class PrayerPreferences : KoinComponent {

    val prefs: DisplayPreferences = get<DisplayPreferences>()

    /**
     * The default is "DEFAULT". A stored string that names no Language constant makes valueOf
     * throw IllegalArgumentException.
     */
    val language: Language
        get() {
            return Language.valueOf((prefs as DisplayPrefs).preferences.getString(
                "prefs_language",
                "DEFAULT"
            )!!)
        }

    val is24HourFormat: Boolean
        get() {
            val preferences = (prefs as DisplayPrefs).preferences
            val context = prefs.context
            // Falls back to the system's 24-hour setting when nothing is stored
            val is24HourFormat = DateFormat.is24HourFormat(context.applicationContext)
            return preferences.getBoolean("PREF_USE_24_HOUR_FORMAT", is24HourFormat)
        }

    /** Stores the app's language, as the language screen and a system language change do. */
    fun setLanguageOption(language: Language) {
        (prefs as DisplayPrefs).preferences.edit().putString("prefs_language", language.name).apply()
    }

    /**
     * With nothing stored, this is FormatStyle.FULL. As with language, an unknown stored name
     * makes valueOf throw.
     */
    val dateFormat: FormatStyle
        get() {
            return FormatStyle.valueOf(
                (prefs as DisplayPrefs).preferences.getString(
                    "DISPLAY_SETTINGS_DATE_FORMAT",
                    FormatStyle.FULL.name
                )!!
            )
        }
}
