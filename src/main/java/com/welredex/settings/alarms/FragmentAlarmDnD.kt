/*
 * Builds the Do Not Disturb settings screen from an AlarmSettingsViewModel shared across the
 * nav_graph_alarm_settings graph, so changes made on other screens of that graph, such as the
 * duration picker, are read back here. onViewCreated finds every row and copies the current state
 * from the view model into it. It also gives each row a listener object tagged with a small index
 * and colors the rows. updateModeSelection keeps the three method radios in step with the stored
 * method. hideSettings and showSettings collapse or reveal every row except the enabled toggle,
 * and both need onViewCreated to have assigned the lateinit views first.
 */
package com.welredex.settings.alarms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.alarm.AlarmSettingsViewModel
import app.alarm.DndFragmentCallbacks
import app.alarm.DndToggleListener
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.model.DoNotDisturbMethod
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsView
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithToggle
import java.util.Locale
import kotlin.math.abs

class FragmentAlarmDnD : AnimatedFragment() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Found in the toolbar menu in onViewCreated. hideSettings and showSettings change its
     * visibility, so it must be assigned before either runs.
     */
    lateinit var menuItemCopy: MenuItem
    lateinit var settingsViewDnDEnabled: SettingsViewWithToggle
    lateinit var settingsViewDnDSchedule: SettingsViewWithRadioButton
    lateinit var settingsViewDnDAutomatic: SettingsViewWithRadioButton
    lateinit var settingsViewDnDManual: SettingsViewWithRadioButton
    lateinit var settingsViewDnDStartTime: SettingsView
    lateinit var settingsViewDnDDuration: SettingsView

    /**
     * Scoped to the navigation graph's back stack entry, not to this fragment, so the duration
     * screen gets the same instance and its changes are visible here on return.
     */
    val viewModel by navGraphViewModels<AlarmSettingsViewModel>(R.id.nav_graph_alarm_settings)

    override fun finishTransition() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the shared view model as an observer of this fragment's lifecycle, so it
        // receives this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_alarm_dnd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view.findViewById<Toolbar>(R.id.toolbar_alarm_dnd)) {
            setNavigationOnClickListener { findNavController().navigateUp() }
            menuItemCopy = menu.findItem(R.id.action_copy)
            // The copy action starts visible, and hideSettings at the end of onViewCreated hides
            // it again when Do Not Disturb is off.
            menuItemCopy.isVisible = true
            setOnMenuItemClickListener(DndFragmentCallbacks(this@FragmentAlarmDnD))
        }
        settingsViewDnDEnabled = view.findViewById(R.id.settings_view_alarm_dnd_enabled)
        // The initial state is applied before the listener is attached, so the listener is not yet
        // in place when this value is set.
        settingsViewDnDEnabled.setChecked(viewModel.isActive())
        settingsViewDnDEnabled.setSettingsCheckChangeListener (DndToggleListener(this, 0))

        settingsViewDnDSchedule = view.findViewById(R.id.settings_view_dnd_schedule)
        // Each row gets its own listener instance with a distinct index: 0 for the enabled toggle,
        // and 1 to 3 for the schedule, automatic and manual radios.
        settingsViewDnDSchedule.setSettingsCheckChangedListener(DndToggleListener(this, 1))
        settingsViewDnDAutomatic = view.findViewById(R.id.settings_view_dnd_auto)
        settingsViewDnDAutomatic.setSettingsCheckChangedListener(DndToggleListener(this, 2))
        settingsViewDnDManual = view.findViewById(R.id.settings_view_dnd_manual)
        settingsViewDnDManual.setSettingsCheckChangedListener(DndToggleListener(this, 3))
        settingsViewDnDStartTime = view.findViewById(R.id.settings_view_dnd_start_time)
        val settings = viewModel.alarmSettings
        settingsViewDnDStartTime.setLabelText(formatMinutesLabel(settings.doNotDisturbStartTime))
        settingsViewDnDStartTime.setSettingsClickListener(SettingsActionListener(this, 0))
        settingsViewDnDDuration = view.findViewById(R.id.settings_view_dnd_duration)
        // Shows getSnoozeMinutes(), the same value the duration screen checks its radios against.
        settingsViewDnDDuration.setLabelText(formatMinutesLabel(viewModel.getSnoozeMinutes()))
        settingsViewDnDDuration.setSettingsClickListener(SettingsActionListener(this, 1))

        // One color value from the view model tints every row's button, switch, highlight and
        // label.
        val color = viewModel.prayerMinutes
        settingsViewDnDAutomatic.setButtonColor(color)
        settingsViewDnDManual.setButtonColor(color)
        settingsViewDnDSchedule.setButtonColor(color)
        settingsViewDnDEnabled.setSwitchColor(color)
        settingsViewDnDEnabled.setHighlightColor(color)
        settingsViewDnDStartTime.setLabelColor(color)
        settingsViewDnDDuration.setLabelColor(color)
        // Runs after the radio listeners are attached, unlike the enabled toggle's initial
        // setChecked above.
        updateModeSelection()
        // The fragment is passed as lifecycle owner, so results a child fragment sends under the
        // PERMISSION_REQUEST key reach DndFragmentCallbacks only while this fragment is at least
        // STARTED.
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this, DndFragmentCallbacks(this) )

        // Must come after every row and the copy menu item are assigned, because hideSettings
        // touches them all. When Do Not Disturb is inactive, only the toolbar and the enabled
        // toggle stay visible.
        if (!viewModel.isActive()) hideSettings()
    }

    /**
     * For example, 15 becomes "15", a space, and the quantity string chosen for 15. abs() makes -1
     * pick the same plural form as 1, and the number uses the default locale's digits.
     */
    fun formatMinutesLabel(minutes: Int): String {
        val plurals = resources.getQuantityString(R.plurals.minute_plurals, abs(minutes))
        return String.format(Locale.getDefault(), "%d", minutes) + " " + plurals
    }
    /**
     * For each stored method exactly one of the three radios ends up checked.
     */
    fun updateModeSelection() {
        val alarmSettings = viewModel.alarmSettings
        when(alarmSettings.doNotDisturbMethod) {
            DoNotDisturbMethod.AUTO -> {
                settingsViewDnDAutomatic.setChecked(true)
                settingsViewDnDSchedule.setChecked(false)
                settingsViewDnDManual.setChecked(false)
                // The start time can be edited only with the SCHEDULE method.
                settingsViewDnDStartTime.isEnabled = false
            }
            DoNotDisturbMethod.MANUAL -> {
                settingsViewDnDSchedule.setChecked(false)
                settingsViewDnDAutomatic.setChecked(false)
                settingsViewDnDManual.setChecked(true)
                settingsViewDnDStartTime.isEnabled = false
            }
            DoNotDisturbMethod.SCHEDULE -> {
                settingsViewDnDSchedule.setChecked(true)
                settingsViewDnDAutomatic.setChecked(false)
                settingsViewDnDManual.setChecked(false)
                settingsViewDnDStartTime.isEnabled = true
            }
        }
    }

    /**
     * Leaves the toolbar and the enabled toggle untouched so the feature can be switched back on.
     * showSettings reverses every change made here.
     */
    fun hideSettings() {
        settingsViewDnDStartTime.visibility = View.GONE
        settingsViewDnDDuration.visibility = View.GONE
        settingsViewDnDAutomatic.visibility = View.GONE
        settingsViewDnDManual.visibility = View.GONE
        settingsViewDnDSchedule.visibility = View.GONE
        menuItemCopy.isVisible = false
    }

    fun showSettings() {
        settingsViewDnDStartTime.visibility = View.VISIBLE
        settingsViewDnDDuration.visibility = View.VISIBLE
        settingsViewDnDAutomatic.visibility = View.VISIBLE
        settingsViewDnDManual.visibility = View.VISIBLE
        settingsViewDnDSchedule.visibility = View.VISIBLE
        menuItemCopy.isVisible = true
    }
}
