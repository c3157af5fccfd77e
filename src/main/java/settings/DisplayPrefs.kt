package settings

import android.content.Context
import android.content.SharedPreferences

/** The display keys (prayer_*_visible, prefs_language, PREF_USE_24_HOUR_FORMAT, …). */
class DisplayPrefs(val context: Context, val preferences: SharedPreferences) : DisplayPreferences
