/*
 * Shows the Do Not Disturb duration choices: five fixed radio rows, plus a custom radio and a
 * counter for any other minute count. The duration comes from the AlarmSettingsViewModel shared
 * over nav_graph_alarm_settings. onViewCreated finds the rows, labels the fixed ones, attaches
 * indexed listeners and tints them, then calls updateDurationSelection. That method works out the
 * checked row and whether the counter is shown from the stored minutes. Because the view model is
 * shared with the main Do Not Disturb screen, that screen's duration label reads the same
 * getSnoozeMinutes() value when the user navigates back.
 */
package com.welredex.settings.alarms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.alarm.AlarmSettingsViewModel
import app.alarm.DnDDurationListener
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.settings2.SettingsPosition
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import java.util.Locale
import kotlin.math.abs

class FragmentAlarmDnDDuration : AnimatedFragment() {

    lateinit var settingsViewDnDDuration5: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDuration10: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDuration15: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDuration30: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDuration60: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDurationCustom: SettingsViewWithRadioButton
    lateinit var settingsViewDnDDurationCounter: SettingsViewWithCounter

    /**
     * Same graph-scoped instance as the main Do Not Disturb screen, so both screens read and
     * change one set of alarm settings.
     */
    val viewModel by navGraphViewModels<AlarmSettingsViewModel>(R.id.nav_graph_alarm_settings)

    override fun finishTransition() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the shared view model as an observer of this fragment's lifecycle, in addition
        // to the main screen's registration.
        lifecycle.addObserver(viewModel)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_alarm_dnd_duration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Navigating up returns to the previous destination in the graph, and the graph-scoped
        // view model survives the move.
        with(view.findViewById<Toolbar>(R.id.toolbar_alarm_dnd_duration)) { setNavigationOnClickListener { findNavController().navigateUp() } }
        settingsViewDnDDuration5 = view.findViewById(R.id.settings_view_alarm_dnd_duration_5)
        settingsViewDnDDuration10 = view.findViewById(R.id.settings_view_alarm_dnd_duration_10)
        settingsViewDnDDuration15 = view.findViewById(R.id.settings_view_alarm_dnd_duration_15)
        settingsViewDnDDuration30 = view.findViewById(R.id.settings_view_alarm_dnd_duration_30)
        settingsViewDnDDuration60 = view.findViewById(R.id.settings_view_alarm_dnd_duration_60)
        settingsViewDnDDurationCustom = view.findViewById(R.id.settings_view_alarm_dnd_duration_custom)
        settingsViewDnDDurationCounter = view.findViewById(R.id.settings_view_alarm_dnd_duration_counter)
        // Each fixed row's title comes from the minute count it stands for, formatted the same way
        // as the main screen's labels.
        settingsViewDnDDuration5.setTitleText(formatMinutesLabel(5))
        // Listener indices 0 to 4 follow the fixed rows in order (5, 10, 15, 30 and 60 minutes),
        // and index 5 is the custom row.
        settingsViewDnDDuration5.setSettingsCheckChangedListener(DnDDurationListener(this, 0))
        settingsViewDnDDuration10.setTitleText(formatMinutesLabel(10))
        settingsViewDnDDuration10.setSettingsCheckChangedListener(DnDDurationListener(this, 1))
        settingsViewDnDDuration15.setTitleText(formatMinutesLabel(15))
        settingsViewDnDDuration15.setSettingsCheckChangedListener(DnDDurationListener(this, 2))
        settingsViewDnDDuration30.setTitleText(formatMinutesLabel(30))
        settingsViewDnDDuration30.setSettingsCheckChangedListener(DnDDurationListener(this, 3))
        settingsViewDnDDuration60.setTitleText(formatMinutesLabel(60))
        settingsViewDnDDuration60.setSettingsCheckChangedListener(DnDDurationListener(this, 4))
        settingsViewDnDDurationCustom.setSettingsCheckChangedListener(DnDDurationListener(this, 5))
        // The counter gets a SettingsActionListener with index 0. The main screen uses the same
        // class and index for its start time row, but this instance is bound to this fragment.
        settingsViewDnDDurationCounter.setOnValueChangedListener(SettingsActionListener(this, 0))
        // One view model value tints every radio button and the counter's highlight.
        val color = viewModel.prayerMinutes
        settingsViewDnDDuration5.setButtonColor(color)
        settingsViewDnDDuration10.setButtonColor(color)
        settingsViewDnDDuration15.setButtonColor(color)
        settingsViewDnDDuration30.setButtonColor(color)
        settingsViewDnDDuration60.setButtonColor(color)
        settingsViewDnDDurationCustom.setButtonColor(color)
        settingsViewDnDDurationCounter.setHighlightColor(color)

        // Called last, so every lateinit row is assigned before it is read or changed.
        updateDurationSelection()
    }

    /**
     * For example, 30 gives "30", a space, and the quantity string for 30. abs() keeps a negative
     * count from choosing a different plural form.
     */
    fun formatMinutesLabel(minutes: Int): String {
        val plurals = resources.getQuantityString(R.plurals.minute_plurals, abs(minutes))
        return String.format(Locale.getDefault(), "%d", minutes) + " " + plurals
    }

    /**
     * Clears all six radios first and then checks one, so an earlier selection never stays checked
     * alongside the new one.
     */
    fun updateDurationSelection() {
        settingsViewDnDDuration5.setChecked(false)
        settingsViewDnDDuration10.setChecked(false)
        settingsViewDnDDuration15.setChecked(false)
        settingsViewDnDDuration30.setChecked(false)
        settingsViewDnDDuration60.setChecked(false)
        settingsViewDnDDurationCustom.setChecked(false)
        // Worked cases: 30 matches the 30 branch, which hides the counter and checks only the 30
        // row. 45, 0 or a negative value all fall through to else.
        val minutes = viewModel.getSnoozeMinutes()
        when (minutes) {
            5 -> {
                // While the counter is hidden the custom row gets the BOTTOM position. The else
                // branch switches it to MIDDLE when the counter is shown.
                settingsViewDnDDurationCounter.visibility = View.GONE
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewDnDDuration5.setChecked(true)
            }

            10 -> {
                settingsViewDnDDurationCounter.visibility = View.GONE
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewDnDDuration10.setChecked(true)
            }

            15 -> {
                settingsViewDnDDurationCounter.visibility = View.GONE
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewDnDDuration15.setChecked(true)
            }

            30 -> {
                settingsViewDnDDurationCounter.visibility = View.GONE
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewDnDDuration30.setChecked(true)
            }

            60 -> {
                settingsViewDnDDurationCounter.visibility = View.GONE
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewDnDDuration60.setChecked(true)
            }

            else -> {
                // Any other value is a custom duration edited with the counter
                settingsViewDnDDurationCustom.setChecked(true)
                settingsViewDnDDurationCustom.setPosition(SettingsPosition.MIDDLE)
                settingsViewDnDDurationCounter.visibility = View.VISIBLE
                // Loads the stored minutes into the counter, so a stored 45 shows 45. This is the
                // same value as minutes above.
                settingsViewDnDDurationCounter.setValue(viewModel.getSnoozeMinutes())
            }
        }
    }
}
