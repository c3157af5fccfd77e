/*
 * Lists four date format options, each labelled with the current moment formatted in the matching
 * FormatStyle, and keeps the option for the saved style checked. onViewCreated binds the four
 * rows, tints their buttons with colors[2], and gives each a DateFormatCheckChangedListener
 * numbered 0 to 3 in the order FULL, LONG, MEDIUM, SHORT. selectStyle then checks the stored
 * dateFormat, and it needs all four rows bound first.
 */
package com.welredex.settings.dateformat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.animation.AnimatedFragment
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import dateformatsettings.DateFormatCheckChangedListener
import dateformatsettings.DateFormatViewModel
import app.format.DateFormatter
import java.time.ZonedDateTime
import java.time.format.FormatStyle

class FragmentDateFormat : AnimatedFragment() {

  val viewModel by viewModels<DateFormatViewModel>()

  override fun finishTransition() {}

  /**
   * Assigned only in onViewCreated, so calling selectStyle before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var settingsViewFull: SettingsViewWithRadioButton
  lateinit var settingsViewLong: SettingsViewWithRadioButton
  lateinit var settingsViewMedium: SettingsViewWithRadioButton
  lateinit var settingsViewShort: SettingsViewWithRadioButton

  /** Unchecks all options, then checks the one matching [style]. */
  fun selectStyle(style: FormatStyle) {
    // Clearing all four first makes the result independent of the previously checked row, so
    // exactly one row ends up checked for each of the four styles.
    settingsViewFull.setChecked(false)
    settingsViewLong.setChecked(false)
    settingsViewMedium.setChecked(false)
    settingsViewShort.setChecked(false)

    when (style) {
      FormatStyle.FULL -> settingsViewFull.setChecked(true)
      FormatStyle.LONG -> settingsViewLong.setChecked(true)
      FormatStyle.MEDIUM -> settingsViewMedium.setChecked(true)
      FormatStyle.SHORT -> settingsViewShort.setChecked(true)
      else -> {}
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? =
    inflater.inflate(
      R.layout.fragment_date_settings,
      container,
      false /* attachToRoot */,
    )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<Toolbar>(R.id.toolbar_date_settings).setNavigationOnClickListener {
      findNavController().popBackStack()
    }

    val basicColor = viewModel.settingsRepository.colors[2]
    // Read once so the four labels show the same instant and differ only in style; a time near
    // midnight cannot give rows with different dates.
    val time = ZonedDateTime.now()

    settingsViewFull = view.findViewById<SettingsViewWithRadioButton>(
      R.id.settings_view_date_format_full
    )
    settingsViewFull.setLabelText(DateFormatter.format(time, FormatStyle.FULL))
    settingsViewFull.setButtonColor(basicColor)
    // The number given with this fragment follows row order: 0 full, 1 long, 2 medium, 3 short.
    settingsViewFull.setSettingsCheckChangedListener(DateFormatCheckChangedListener(this, 0))

    settingsViewLong = view.findViewById<SettingsViewWithRadioButton>(
      R.id.settings_view_date_format_long
    )
    settingsViewLong.setLabelText(DateFormatter.format(time, FormatStyle.LONG))
    settingsViewLong.setButtonColor(basicColor)
    settingsViewLong.setSettingsCheckChangedListener(DateFormatCheckChangedListener(this, 1))

    settingsViewMedium = view.findViewById<SettingsViewWithRadioButton>(
      R.id.settings_view_date_format_medium
    )
    settingsViewMedium.setLabelText(DateFormatter.format(time, FormatStyle.MEDIUM))
    settingsViewMedium.setButtonColor(basicColor)
    settingsViewMedium.setSettingsCheckChangedListener(DateFormatCheckChangedListener(this, 2))

    settingsViewShort = view.findViewById<SettingsViewWithRadioButton>(
      R.id.settings_view_date_format_short
    )
    settingsViewShort.setLabelText(DateFormatter.format(time, FormatStyle.SHORT))
    settingsViewShort.setButtonColor(basicColor)
    settingsViewShort.setSettingsCheckChangedListener(DateFormatCheckChangedListener(this, 3))

    // Runs after all four rows are bound, since selectStyle writes to each of them.
    selectStyle(viewModel.dateSettings.dateFormat)
  }

  companion object {
    const val DEFAULT_INDEX = 0
  }
}
