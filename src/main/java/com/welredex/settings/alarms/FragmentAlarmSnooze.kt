/*
 * Shows and edits the snooze settings of one alarm, reading from the AlarmSettingsViewModel held
 * by the alarm settings navigation graph. onViewCreated binds the views, gives each row a listener
 * built from this fragment and an index, tints them with one view-model value, and then either
 * marks the current duration or hides every duration row, depending on viewModel.isSilent().
 * updateSnoozeSelection derives the radio state from alarmSettings.snoozeDuration alone, so it can
 * be run again after that value changes. It must only run once onViewCreated has bound the
 * lateinit views.
 */
package com.welredex.settings.alarms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels

import app.alarm.AlarmSettingsViewModel
import app.alarm.SettingsActionListener
import app.alarm.SnoozeDurationListener
import app.animation.AnimatedFragment
import app.settings2.SettingsPosition

import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithToggle

import java.util.Locale

class FragmentAlarmSnooze : AnimatedFragment() {

    // Shared with the other alarm settings screens through the nav graph
    val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.nav_graph_alarm_settings)

    /**
     * Assigned in onViewCreated; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textViewHeaderDuration: AppCompatTextView
    lateinit var settingsViewSnoozeDuration5: SettingsViewWithRadioButton
    lateinit var settingsViewSnoozeDuration10: SettingsViewWithRadioButton
    lateinit var settingsViewSnoozeDuration15: SettingsViewWithRadioButton
    lateinit var settingsViewSnoozeDuration30: SettingsViewWithRadioButton
    lateinit var settingsViewSnoozeDurationCustom: SettingsViewWithRadioButton
    lateinit var settingsViewSnoozeDurationCounter: SettingsViewWithCounter
    lateinit var settingsViewSnoozeEnabled: SettingsViewWithToggle

    override fun finishTransition() {
    }

    /**
     * The plural form is picked by the absolute value, so -5 takes the same quantity string as 5.
     * The digits follow the default locale: 15 becomes "15", a space, then the minute_plurals
     * string chosen for 15.
     */
    fun formatDurationLabel(minutes: Int): String {
        val nounPlural = resources.getQuantityString(R.plurals.minute_plurals, Math.abs(minutes))
        val number = String.format(Locale.getDefault(), "%d", minutes)
        return "$number $nounPlural"
    }

    /**
     * Hides the header, the four preset rows, the custom row and the counter, but leaves the
     * enabled toggle visible.
     */
    fun hideDurationViews() {
        textViewHeaderDuration.visibility = View.GONE
        settingsViewSnoozeDuration5.visibility = View.GONE
        settingsViewSnoozeDuration10.visibility = View.GONE
        settingsViewSnoozeDuration15.visibility = View.GONE
        settingsViewSnoozeDuration30.visibility = View.GONE
        settingsViewSnoozeDurationCustom.visibility = View.GONE
        settingsViewSnoozeDurationCounter.visibility = View.GONE
    }

    /**
     * Every radio row is unchecked first, so exactly one row ends up checked whichever branch
     * runs.
     */
    fun updateSnoozeSelection() {
        settingsViewSnoozeDuration5.setChecked(false)
        settingsViewSnoozeDuration10.setChecked(false)
        settingsViewSnoozeDuration15.setChecked(false)
        settingsViewSnoozeDuration30.setChecked(false)
        settingsViewSnoozeDurationCustom.setChecked(false)

        // 5, 10, 15 and 30 check their preset row, hide the counter and keep the custom row at
        // BOTTOM. Any other value, including 0 or a negative one, checks the custom row, moves it
        // to MIDDLE so the counter can follow it, and loads the stored value: 20 shows as the
        // counter at 20.
        when (viewModel.alarmSettings.snoozeDuration) {
            5 -> {
                settingsViewSnoozeDurationCounter.visibility = View.GONE
                settingsViewSnoozeDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewSnoozeDuration5.setChecked(true)
            }
            10 -> {
                settingsViewSnoozeDurationCounter.visibility = View.GONE
                settingsViewSnoozeDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewSnoozeDuration10.setChecked(true)
            }
            15 -> {
                settingsViewSnoozeDurationCounter.visibility = View.GONE
                settingsViewSnoozeDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewSnoozeDuration15.setChecked(true)
            }
            30 -> {
                settingsViewSnoozeDurationCounter.visibility = View.GONE
                settingsViewSnoozeDurationCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewSnoozeDuration30.setChecked(true)
            }
            else -> {
                settingsViewSnoozeDurationCustom.setChecked(true)
                settingsViewSnoozeDurationCustom.setPosition(SettingsPosition.MIDDLE)
                settingsViewSnoozeDurationCounter.visibility = View.VISIBLE
                settingsViewSnoozeDurationCounter.setValue(viewModel.alarmSettings.snoozeDuration)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is shared across screens, so each fragment registers it as an observer of
        // its own lifecycle.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_alarm_snooze, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar_alarm_snooze).setNavigationOnClickListener { findNavController().navigateUp() }
        textViewHeaderDuration = view.findViewById(R.id.textview_alarm_snooze_header_duration)
        settingsViewSnoozeDuration5 = view.findViewById(R.id.settings_view_alarm_snooze_duration_5)
        settingsViewSnoozeDuration10 = view.findViewById(R.id.settings_view_alarm_snooze_duration_10)
        settingsViewSnoozeDuration15 = view.findViewById(R.id.settings_view_alarm_snooze_duration_15)
        settingsViewSnoozeDuration30 = view.findViewById(R.id.settings_view_alarm_snooze_duration_30)
        settingsViewSnoozeDurationCustom = view.findViewById(R.id.settings_view_alarm_snooze_duration_custom)
        settingsViewSnoozeDurationCounter = view.findViewById(R.id.settings_view_alarm_snooze_duration_counter)
        // Only the four presets get titles built here; the custom row's title is not set in this
        // method.
        settingsViewSnoozeDuration5.setTitleText(formatDurationLabel(5))
        // The five radio rows get indices 0 to 4 in the order 5, 10, 15, 30 and custom, and the
        // enabled toggle below gets 5.
        settingsViewSnoozeDuration5.setSettingsCheckChangedListener(SnoozeDurationListener(this, 0))
        settingsViewSnoozeDuration10.setTitleText(formatDurationLabel(10))
        settingsViewSnoozeDuration10.setSettingsCheckChangedListener(SnoozeDurationListener(this, 1))
        settingsViewSnoozeDuration15.setTitleText(formatDurationLabel(15))
        settingsViewSnoozeDuration15.setSettingsCheckChangedListener(SnoozeDurationListener(this, 2))
        settingsViewSnoozeDuration30.setTitleText(formatDurationLabel(30))
        settingsViewSnoozeDuration30.setSettingsCheckChangedListener(SnoozeDurationListener(this, 3))
        settingsViewSnoozeDurationCustom.setSettingsCheckChangedListener(SnoozeDurationListener(this, 4))
        // The counter uses SettingsActionListener with index 3 rather than a
        // SnoozeDurationListener.
        settingsViewSnoozeDurationCounter.setOnValueChangedListener(SettingsActionListener(this, 3))
        settingsViewSnoozeEnabled = view.findViewById(R.id.settings_view_alarm_snooze_enabled)
        // The toggle's state is set before its listener is attached, so this initial value is not
        // reported to that listener.
        settingsViewSnoozeEnabled.setChecked(viewModel.isSilent())
        settingsViewSnoozeEnabled.setSettingsCheckChangeListener(SnoozeDurationListener(this, 5))
        // The one value read from viewModel.prayerMinutes is passed as the color to the toggle,
        // every radio button and the counter.
        val prayerMinutes = viewModel.prayerMinutes
        settingsViewSnoozeEnabled.setSwitchColor(prayerMinutes)
        settingsViewSnoozeEnabled.setHighlightColor(prayerMinutes)
        settingsViewSnoozeDuration5.setButtonColor(prayerMinutes)
        settingsViewSnoozeDuration10.setButtonColor(prayerMinutes)
        settingsViewSnoozeDuration15.setButtonColor(prayerMinutes)
        settingsViewSnoozeDuration30.setButtonColor(prayerMinutes)
        settingsViewSnoozeDurationCustom.setButtonColor(prayerMinutes)
        settingsViewSnoozeDurationCounter.setHighlightColor(prayerMinutes)
        // This is the same isSilent() check that set the toggle above, so the duration rows appear
        // only when the toggle starts checked.
        if (viewModel.isSilent()) {
            updateSnoozeSelection()
        } else {
            hideDurationViews()
        }
    }
}
