/*
 * Koin module sharing one instance each of the two prayer-calculation settings holders.
 */
package app.settings

import app.prayer2.CalculationSettings
import org.koin.dsl.module
import prayer.prefs.PrayerPreferences

/** The prayer-time settings the computation reads. */
val SettingsModule = module {
    single { CalculationSettings() }
    single { PrayerPreferences() }
}
