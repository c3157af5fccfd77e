/*
 * Maps a switch on the list of shown times to its preference key and writes the switch's state
 * there.
 */
package app.settings

import app.settings2.OnToggleListener
import com.welredex.settings.display.FragmentPrayerList
import settings.DisplayPrefs

/**
 * Stores whether one time is shown. The code names the time: 2 fajr, 3 sunrise, 4 zuhr, 5 asr,
 * 6 sunset, 7 maghrib, 8 isha, 9 first third, 0 midnight, 1 last third.
 */
class PrayerToggleListener(val fragment: FragmentPrayerList, val code: Int) : OnToggleListener {
    override fun onToggled(isChecked: Boolean) {
        // Any code outside 0 to 8 falls through to the first-third key, as 9 does.
        val key = when (code) {
            0 -> "prayer_midnight_visible"
            1 -> "prayer_last_third_visible"
            2 -> "prayer_fajr_visible"
            3 -> "prayer_sunrise_visible"
            4 -> "prayer_zuhr_visible"
            5 -> "prayer_asr_visible"
            6 -> "prayer_sunset_visible"
            7 -> "prayer_maghrib_visible"
            8 -> "prayer_isha_visible"
            else -> "prayer_first_third_visible"
        }
        (fragment.viewModel.quoteRepository.prefs as DisplayPrefs).preferences.edit().putBoolean(key, isChecked).apply()
    }
}
