/*
 * Lets the user pick how many minutes before prayer Do Not Disturb starts: three fixed rows (2, 5
 * and 10 minutes) and a custom row with a counter below it. The view model is looked up from the
 * alarm settings navigation graph's back stack entry, so this screen reads the same alarm settings
 * state as the graph's other screens. Each row gets a DnDStartTimeListener built with this
 * fragment and the row's index, and the counter gets a SettingsActionListener. updateSelection
 * redraws the rows from the stored start time and runs once when the view is created.
 */
package com.welredex.settings.alarms

import app.alarm.AlarmSettingsViewModel
import app.alarm.DnDStartTimeListener
import app.alarm.SettingsActionListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import app.animation.AnimatedFragment
import androidx.fragment.app.createViewModelLazy
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import java.util.Locale
import kotlin.math.abs
import app.settings2.SettingsPosition

class FragmentAlarmDnDStartTime : AnimatedFragment() {

    lateinit var settingsViewStartTime2: SettingsViewWithRadioButton
    lateinit var settingsViewStartTime5: SettingsViewWithRadioButton
    lateinit var settingsViewStartTime10: SettingsViewWithRadioButton
    lateinit var settingsViewStartTimeCustom: SettingsViewWithRadioButton
    /**
     * Shown only while the custom row is selected, and then holds the stored minute value.
     */
    lateinit var settingsViewStartTimeCounter: SettingsViewWithCounter

    // View model shared by all screens of the alarm settings navigation graph
    val viewModel: AlarmSettingsViewModel by run {
        // Lazy, so the back stack entry is looked up on the first read of viewModel rather than
        // while the fragment is being constructed, when no navigation controller can be found yet.
        val backStackEntry by lazy {
            findNavController().getBackStackEntry(R.id.nav_graph_alarm_settings)
        }
        createViewModelLazy(
            AlarmSettingsViewModel::class,
            { backStackEntry.viewModelStore },
            { backStackEntry.defaultViewModelCreationExtras },
            { backStackEntry.defaultViewModelProviderFactory }
        )
    }

    companion object {
        const val NO_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first read of viewModel, so the alarm settings graph must already be on the
        // back stack by onCreate or getBackStackEntry throws.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_alarm_dnd_start_time, container, false)
    }

    override fun finishTransition() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar_dnd_start_time)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        settingsViewStartTime2 = view.findViewById(R.id.settings_view_dnd_start_time_2)
        settingsViewStartTime5 = view.findViewById(R.id.settings_view_dnd_start_time_5)
        settingsViewStartTime10 = view.findViewById(R.id.settings_view_dnd_start_time_10)
        settingsViewStartTimeCustom = view.findViewById(R.id.settings_view_dnd_start_time_custom)
        settingsViewStartTimeCounter = view.findViewById(R.id.settings_view_dnd_start_time_counter)

        settingsViewStartTime2.setTitleText(formatMinutes(2))
        // The index passed to each listener follows the row order: 0 for 2 minutes, 1 for 5, 2 for
        // 10 and 3 for custom.
        settingsViewStartTime2.setSettingsCheckChangedListener(
            DnDStartTimeListener(
                this,
                0
            )
        )

        settingsViewStartTime5.setTitleText(formatMinutes(5))
        settingsViewStartTime5.setSettingsCheckChangedListener(
            DnDStartTimeListener(
                this,
                1
            )
        )

        settingsViewStartTime10.setTitleText(formatMinutes(10))
        settingsViewStartTime10.setSettingsCheckChangedListener(
            DnDStartTimeListener(
                this,
                2
            )
        )

        // No title is set here, unlike the three fixed rows.
        settingsViewStartTimeCustom.setSettingsCheckChangedListener(
            DnDStartTimeListener(
                this,
                3
            )
        )

        settingsViewStartTimeCounter.setOnValueChangedListener(
            SettingsActionListener(
                this,
                1
            )
        )

        // One prayerMinutes value sets the button colour of all four rows and the counter's
        // highlight colour, so they always match.
        val prayerMinutes = viewModel.prayerMinutes
        settingsViewStartTime2.setButtonColor(prayerMinutes)
        settingsViewStartTime5.setButtonColor(prayerMinutes)
        settingsViewStartTime10.setButtonColor(prayerMinutes)
        settingsViewStartTimeCustom.setButtonColor(prayerMinutes)
        settingsViewStartTimeCounter.setHighlightColor(prayerMinutes)

        // Draws the initial checked state from the stored start time.
        updateSelection()
    }

    fun formatMinutes(minutes: Int): String {
        val minutesPlurals =
            resources.getQuantityString(R.plurals.minute_plurals, abs(minutes))
        // The default locale is used, so the digits follow the user's language settings.
        val formattedMinutes = String.format(Locale.getDefault(),"%d", minutes)
        return "$formattedMinutes $minutesPlurals"
    }

    // Checks the preset matching the stored start time; any other value shows the custom counter
    fun updateSelection() {
        // All four rows are cleared first, so only the row chosen below stays checked after a
        // change.
        settingsViewStartTime2.setChecked(false)
        settingsViewStartTime5.setChecked(false)
        settingsViewStartTime10.setChecked(false)
        settingsViewStartTimeCustom.setChecked(false)

        when (viewModel.alarmSettings.doNotDisturbStartTime) {
            2 -> {
                settingsViewStartTimeCounter.visibility = View.GONE
                // The custom row is styled as the last row while the counter under it is hidden.
                settingsViewStartTimeCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewStartTime2.setChecked(true)
            }
            5 -> {
                settingsViewStartTimeCounter.visibility = View.GONE
                settingsViewStartTimeCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewStartTime5.setChecked(true)
            }
            10 -> {
                settingsViewStartTimeCounter.visibility = View.GONE
                settingsViewStartTimeCustom.setPosition(SettingsPosition.BOTTOM)
                settingsViewStartTime10.setChecked(true)
            }
            else -> {
                settingsViewStartTimeCustom.setChecked(true)
                settingsViewStartTimeCustom.setPosition(SettingsPosition.MIDDLE)
                settingsViewStartTimeCounter.visibility = View.VISIBLE
                settingsViewStartTimeCounter.setValue(
                    viewModel.alarmSettings.doNotDisturbStartTime
                )
            }
        }
    }
}
