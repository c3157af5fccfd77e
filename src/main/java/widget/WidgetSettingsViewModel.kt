/*
 * Holds the state behind a widget's settings screen and turns each change into a stored preference
 * plus a notification. Every setter writes a key made of a fixed prefix and the current widgetId,
 * commits it synchronously, then emits a widgetId/value pair on the matching stream of the
 * injected widget preferences. Listeners therefore see data that is already stored. widgetId has
 * to be assigned before any setter runs. The theme and opacity setters emit values read back from
 * the preferences, which relies on the write coming first.
 */
package widget

import android.app.Application
import android.appwidget.AppWidgetManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.preferences.AppPreferences
import app.theme.ThemeMode
import app.widget.prefs.WidgetPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class WidgetSettingsViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
	/**
	 * Defaults to 0. Until the real id is assigned, every key gets the suffix 0, for example
	 * PREFS_WIDGET_CLOCK0.
	 */
	@JvmField var widgetId = 0
	var selectedColor: Int? = null
	@JvmField val widgetRepository: WidgetPreferences = get()
	@JvmField val colorPalette: AppPreferences = get()
	val updater = get<ExactAlarmPermissions>() as PermissionChecker
	val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(getApplication<Application>().applicationContext)
	/** The palette of the widget's colour, for tinting the screen's controls. */
	@JvmField val updateEvents = MutableLiveData<IntArray>()
	fun setPrayerType(value: Int) = with(widgetRepository) {
		// commit blocks until the write finishes, so the value is stored before the stream emits.
		prefs.edit().putInt("PREFS_WIDGET_CURRENT_NEXT" + widgetId, value).commit()
		currentNextUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowClock(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_CLOCK" + widgetId, value).commit()
		clockUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowChronometer(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_TIMER" + widgetId, value).commit()
		timerUpdates.onNext(Pair(widgetId, value))
	}
	fun setDateFormat(value: Int) = with(widgetRepository) {
		prefs.edit().putInt("PREFS_WIDGET_DATE_FORMAT" + widgetId, value).commit()
		dateFormatUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowGregorianDate(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_GREGORIAN" + widgetId, value).commit()
		gregorianUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowHijriDate(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_HIJRI" + widgetId, value).commit()
		hijriUpdates.onNext(Pair(widgetId, value))
	}
	fun setThemeStyle(theme: ThemeMode) = with(widgetRepository) {
		prefs.edit().putString("PREFS_WIDGET_THEME" + widgetId, theme.name).commit()
		// Only the theme name is stored. The style, background colour and text colour sent here
		// are read back through the getters, so they reflect the theme just committed.
		themeUpdates.onNext(Pair(widgetId, getThemeStyle(widgetId)))
		backgroundColorUpdates.onNext(Pair(widgetId, getBackgroundColor(widgetId)))
		textColorUpdates.onNext(Pair(widgetId, getTextColor(widgetId)))
	}
	fun setShowIcon(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_ICON" + widgetId, value).commit()
		iconUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowLocation(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_LOCATION" + widgetId, value).commit()
		locationUpdates.onNext(Pair(widgetId, value))
	}
	fun setShowTimeZone(value: Boolean) = with(widgetRepository) {
		prefs.edit().putBoolean("PREFS_WIDGET_TIMEZONE" + widgetId, value).commit()
		timeZoneUpdates.onNext(Pair(widgetId, value))
	}
	/** Slider moves made in code (restoring the stored value) write nothing. */
	fun setBackgroundOpacity(value: Float, fromUser: Boolean) = with(widgetRepository) {
		if (!fromUser) return@with
		// The slider value is truncated, not rounded, so 3.7 is stored as index 3.
		prefs.edit().putInt("PREFS_WIDGET_BACKGROUND_INDEX" + widgetId, value.toInt()).commit()
		// An opacity change affects both the derived background colour and its alpha, so both
		// streams are notified.
		backgroundColorUpdates.onNext(Pair(widgetId, getBackgroundColor(widgetId)))
		backgroundAlphaUpdates.onNext(Pair(widgetId, getBackgroundAlpha(widgetId)))
	}
	fun setTextSize(index: Int, fromUser: Boolean) = with(widgetRepository) {
		if (!fromUser) return@with
		// Storage is left to the preferences' own helper, unlike the other setters, which write
		// their keys directly.
		setTextSizeIndex(widgetId, index)
		textSizeUpdates.onNext(Pair(widgetId, index))
	}
}
