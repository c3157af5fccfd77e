package widget

import android.app.Application
import android.appwidget.AppWidgetManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.g0_2
import com.google.android.gms.internal.ads.rw
import app.permission.ExactAlarmPermissions
import settings.AppPreferences
import settings.AppTheme
import v2.f_2
import widgetdata.WidgetPreferences

class WidgetSettingsViewModel(application: Application) : AndroidViewModel(application), fe.a_2 {
	/**
	 * Keys append this id to the prefix, e.g. widgetId 12 gives "PREFS_WIDGET_CLOCK12". It must be
	 * set before any setter runs, or values land under suffix 0.
	 */
	var widgetId = 0
	var selectedColor: Int? = null
	override fun getKoin(): ee.a_2 = f_2.n()
	val widgetRepository: WidgetPreferences = f_2.n().a.b.a(WidgetPreferences::class)
	val themeProvider: AppPreferences = f_2.n().a.b.a(AppPreferences::class)
	val updater: ExactAlarmPermissions = f_2.n().a.b.a(ExactAlarmPermissions::class)
	/**
	 * Taken from the application context so the ViewModel holds no activity reference.
	 */
	val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(getApplication<Application>().applicationContext)
	val updateEvents = g0_2<Pair<Int, Any>>()
	fun setCurrentNext(value: Int) = with(widgetRepository) {
		// commit() writes synchronously, so the stored value is in place before the update is
		// emitted.
		sharedPreferences.edit().putInt("PREFS_WIDGET_CURRENT_NEXT" + widgetId, value).commit()
		currentNextUpdates.h(Pair(widgetId, value))
	}
	fun setClockVisible(value: Boolean) = with(widgetRepository) {
		sharedPreferences.edit().putBoolean("PREFS_WIDGET_CLOCK" + widgetId, value).commit()
		clockUpdates.h(Pair(widgetId, value))
	}
	fun setTimerVisible(value: Boolean) = with(widgetRepository) {
		sharedPreferences.edit().putBoolean("PREFS_WIDGET_TIMER" + widgetId, value).commit()
		timerUpdates.h(Pair(widgetId, value))
	}
	fun setDateFormat(value: Int) = with(widgetRepository) {
		sharedPreferences.edit().putInt("PREFS_WIDGET_DATE_FORMAT" + widgetId, value).commit()
		dateFormatUpdates.h(Pair(widgetId, value))
	}
	fun setGregorianVisible(value: Boolean) = with(widgetRepository) {
		sharedPreferences.edit().putBoolean("PREFS_WIDGET_GREGORIAN" + widgetId, value).commit()
		gregorianUpdates.h(Pair(widgetId, value))
	}
	fun setHijriVisible(value: Boolean) = with(widgetRepository) {
		sharedPreferences.edit().putBoolean("PREFS_WIDGET_HIJRI" + widgetId, value).commit()
		hijriUpdates.h(Pair(widgetId, value))
	}
	fun setTheme(theme: AppTheme) = with(widgetRepository) {
		sharedPreferences.edit().putString(rw.o("PREFS_WIDGET_THEME", widgetId), theme.name).commit()
		// The theme and both colors are read back through the getters after the commit rather than
		// taken from the theme argument.
		themeUpdates.h(Pair(widgetId, getTheme(widgetId)))
		backgroundColorUpdates.h(Pair(widgetId, getBackgroundColor(widgetId)))
		textColorUpdates.h(Pair(widgetId, getTextColor(widgetId)))
	}
}
