/*
 * Stores the Hijri calendar or the Maghrib day-change setting chosen on the Hijri settings screen.
 */
package hijri

import app.model.CalendarType
import app.settings2.OnToggleListener
import com.welredex.settings.hijricalendar.FragmentHijriSettings

/**
 * 0–3 store the Hijri calendar (CalendarType in declaration order) and check its row; 4 stores
 * whether the Hijri day changes at Maghrib.
 */
class HijriCheckListener(val fragment: FragmentHijriSettings, val index: Int) : OnToggleListener {
    override fun onToggled(isChecked: Boolean) {
        val viewModel = fragment.viewModel
        val preferences = viewModel.hijriSettings.preferences
        if (index == 4) {
            // Only this switch uses isChecked; it returns before the calendar branch.
            preferences.edit().putBoolean("MAGHRIB_DAY_CHANGE", isChecked).apply()
            return
        }
        // Any tap on rows 0 to 3 selects, whatever isChecked is. The new type is stored, its row
        // is checked and the shown Hijri date is recomputed.
        val type = CalendarType.values()[index]
        preferences.edit().putString("hijri_calendar_method", type.name).apply()
        fragment.updateCalendarSelection(type)
        viewModel.updateHijriDate()
    }
}
