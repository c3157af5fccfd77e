/*
 * Gives its users the shared preferences that hold the stored place.
 */
package settings

import android.content.SharedPreferences

/** The stored place and time zone, as Koin hands it out; [LocationPrefs] is the one kind. */
interface LocationStorage {
    val preferences: SharedPreferences
}
