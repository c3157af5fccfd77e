/*
 * Builds the Hijri calendar settings screen from the view model's state. onViewCreated binds four
 * calendar radio rows, a day-adjust counter and a day-change switch, tints them with one palette
 * colour, and gives each a listener built from this fragment and an index. The Hijri date text is
 * rewritten whenever calendarChanged emits, while the Gregorian date is written once. Every
 * lateinit field is assigned in onViewCreated, so finishTransition and updateCalendarSelection
 * must not run before it.
 */
package com.welredex.settings.hijricalendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import app.animation.AnimatedFragment
import app.format.DateFormatter
import hijri.HijriCheckListener
import app.hijri.HijriSettingsViewModel
import app.alarm.SettingsActionListener
import app.model.CalendarType
import java.time.ZonedDateTime

class FragmentHijriSettings : AnimatedFragment() {

    companion object {

        const val DEFAULT_INDEX = 0

    }

    /**
     * The four calendar rows are kept mutually exclusive by hand: updateCalendarSelection clears
     * all of them before checking one.
     */
    lateinit var settingsViewUmmAlQura: SettingsViewWithRadioButton
    lateinit var settingsViewTabular: SettingsViewWithRadioButton
    lateinit var settingsViewCivil: SettingsViewWithRadioButton
    lateinit var settingsViewIslamic: SettingsViewWithRadioButton

    lateinit var settingsViewDayAdjust: SettingsViewWithCounter

    lateinit var settingsViewDayChange: SettingsViewWithSwitch

    lateinit var hijriDateText: AppCompatTextView

    /**
     * viewModels() scopes the view model to this fragment, so it outlives configuration changes
     * but not the fragment itself.
     */
    val viewModel: HijriSettingsViewModel by viewModels()

    /**
     * The setting rows are shown only once the transition has finished.
     */
    override fun finishTransition() {
        // These rows are lateinit, so calling this before onViewCreated throws
        // UninitializedPropertyAccessException.
        settingsViewUmmAlQura.setVisibility(View.VISIBLE)
        settingsViewTabular.setVisibility(View.VISIBLE)
        settingsViewCivil.setVisibility(View.VISIBLE)
        settingsViewIslamic.setVisibility(View.VISIBLE)
        settingsViewDayAdjust.setVisibility(View.VISIBLE)
        settingsViewDayChange.setVisibility(View.VISIBLE)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hijri_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back navigation pops this fragment off the parent fragment manager's back stack.
        view.findViewById<Toolbar>(R.id.toolbar_hijri_settings).setNavigationOnClickListener {
            parentFragmentManager.popBackStack() }

        // This single palette entry tints the Hijri date text, the radio buttons, the counter
        // highlight and the switch.
        val settingsColor = viewModel.colors.colors[2]

        // Formatted once, at view creation, with the provider's date format, and never refreshed.
        view.findViewById<AppCompatTextView>(R.id.textview_hijri_settings_gregorian_date).setText(DateFormatter.format(
            ZonedDateTime.now(), viewModel.calendarProvider.dateFormat))
        // Kept as a field because the calendarChanged observer below writes to it; its text is
        // only set when that source emits.
        hijriDateText = view.findViewById<AppCompatTextView>(R.id.textview_hijri_settings_hijri_date).apply {
            setTextColor(settingsColor)
        }

        settingsViewUmmAlQura = view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_hijri_calendar_ummalqura).apply {
            setButtonColor(settingsColor)
            // The indexes 0 to 3 given to the calendar listeners match the ordinals that
            // updateCalendarSelection checks.
            setSettingsCheckChangedListener(HijriCheckListener(this@FragmentHijriSettings, 0))
        }
        settingsViewTabular = view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_hijri_calendar_tabular).apply {
            setButtonColor(settingsColor)
            setSettingsCheckChangedListener(HijriCheckListener(this@FragmentHijriSettings,1))
        }
        settingsViewCivil = view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_hijri_calendar_civil).apply {
            setButtonColor(settingsColor)
            setSettingsCheckChangedListener(HijriCheckListener(this@FragmentHijriSettings,2))
        }
        settingsViewIslamic = view.findViewById<SettingsViewWithRadioButton>(R.id.settings_view_hijri_calendar_islamic).apply {
            setButtonColor(settingsColor)
            setSettingsCheckChangedListener(HijriCheckListener(this@FragmentHijriSettings,3))
        }

        settingsViewDayAdjust = view.findViewById<SettingsViewWithCounter>(R.id.settings_view_hijri_settings_day_adjust).apply {
            setHighlightColor(settingsColor)
            // Read directly from the preferences, giving 0 when the key is absent. The value is
            // set before the listener is attached.
            setValue(viewModel.hijriSettings.preferences.getInt("hijri_adj", 0))
            setOnValueChangedListener(SettingsActionListener(this@FragmentHijriSettings,5))
        }

        settingsViewDayChange = view.findViewById<SettingsViewWithSwitch>(R.id.settings_view_hijri_settings_day_change).apply {
            setSwitchColor(settingsColor)
            // The switch state is set before this listener is attached, so the listener never sees
            // this initial value.
            setChecked(viewModel.hijriCalendar.isMaghribDayChangeEnabled())
            setSettingsCheckChangeListener(HijriCheckListener(this@FragmentHijriSettings,4))
        }

        // Unlike the counter and switch, the radio rows are set after their listeners have been
        // attached.
        updateCalendarSelection(viewModel.hijriCalendar.getCalculationMethod())
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never writes to an old hijriDateText.
        viewModel.calendarChanged.observe(viewLifecycleOwner) { hijriCalendar ->
            hijriDateText.setText(hijriCalendar.format(
                ZonedDateTime.now()))
        }
    }
    /**
     * Unchecks all four rows, then checks the row matching the type's ordinal. For example,
     * ordinal 2 checks only the civil row. An ordinal above 3 matches no branch and leaves every
     * row unchecked.
     */
    fun updateCalendarSelection(type: CalendarType) {
        settingsViewUmmAlQura.setChecked(false)
        settingsViewTabular.setChecked(false)
        settingsViewCivil.setChecked(false)
        settingsViewIslamic.setChecked(false)

        // Radio buttons follow the declaration order of CalendarType
        when (type.ordinal) {
            0 -> settingsViewUmmAlQura.setChecked(true)
            1 -> settingsViewTabular.setChecked(true)
            2 -> settingsViewCivil.setChecked(true)
            3 -> settingsViewIslamic.setChecked(true)
        }
    }
}
