/*
 * Stores the tapped date format and checks its row on the date format screen.
 */
package dateformatsettings

import app.settings2.OnToggleListener
import com.welredex.settings.dateformat.FragmentDateFormat
import settings.DisplayPrefs
import java.time.format.FormatStyle

/** Stores the chosen date format (0 FULL, 1 LONG, 2 MEDIUM, 3 SHORT) and checks its row. */
class DateFormatCheckChangedListener(val fragment: FragmentDateFormat, val index: Int) : OnToggleListener {
    override fun onToggled(isChecked: Boolean) {
        // Uses the FormatStyle declaration order FULL, LONG, MEDIUM, SHORT. Any tap selects,
        // whatever isChecked is, and an index outside 0..3 throws.
        val style = FormatStyle.values()[index]
        (fragment.viewModel.dateSettings.prefs as DisplayPrefs).preferences.edit()
            .putString("DISPLAY_SETTINGS_DATE_FORMAT", style.name).apply()
        // The name is stored first, e.g. "MEDIUM", and then the row for that style is checked.
        fragment.selectStyle(style)
    }
}
