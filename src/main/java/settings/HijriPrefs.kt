package settings

import android.content.SharedPreferences

/**
 * The Hijri keys of the app's preferences (hijri_calendar_method, hijri_adj, MAGHRIB_DAY_CHANGE),
 * as HijriCalendarProvider and the Hijri settings read and write them.
 */
class HijriPrefs(val preferences: SharedPreferences)
