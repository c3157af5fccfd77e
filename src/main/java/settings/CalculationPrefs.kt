/*
 * Gives the calculation keys' preferences to PrefsStore users; preferences and sharedPreferences
 * are one and the same object.
 */
package settings

import android.content.SharedPreferences

/** The calculation keys (calc_method, juristic_method, custom_*, …) in the app's preferences. */
class CalculationPrefs(@JvmField val sharedPreferences: SharedPreferences) : PrefsStore {
    val preferences: SharedPreferences
        get() = sharedPreferences
}
