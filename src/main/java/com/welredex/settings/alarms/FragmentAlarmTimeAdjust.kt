/*
 * Lets the user choose how an alarm's time relates to its prayer time: unchanged, moved by an
 * offset, or set to an exact time. onViewCreated binds the views, attaches indexed listeners to
 * the three radio rows, the exact-time click and the offset counter, and fills in the prayer's own
 * time and the adjusted alarm time. It then calls updateSelection, which maps the ordinal of
 * viewModel.getOffsetType() to the checked row and shows the counter only for the offset choice.
 * The view model is held by the alarm settings navigation graph and shared with the other alarm
 * screens.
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
import app.alarm.AlarmTimeAdjustListener
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment

import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton

class FragmentAlarmTimeAdjust : AnimatedFragment() {

    companion object {
        const val requestCode = 0
    }

    // Shared with the other alarm settings screens through the nav graph
    val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.nav_graph_alarm_settings)

    lateinit var settingsViewTimeAdjustNone: SettingsViewWithRadioButton
    lateinit var settingsViewTimeAdjustOffset: SettingsViewWithRadioButton
    lateinit var settingsViewTimeAdjustExact: SettingsViewWithRadioButton
    lateinit var settingsViewTimeAdjustCounter: SettingsViewWithCounter
    lateinit var textViewTimeAdjusted: AppCompatTextView
    lateinit var textViewTimeDefault: AppCompatTextView

    override fun finishTransition() {
    }

    /**
     * The three rows are cleared first. An ordinal outside 0 to 2 leaves them all unchecked and
     * leaves the divider, the counter and the adjusted text unchanged.
     */
    fun updateSelection() {
        settingsViewTimeAdjustNone.setChecked(false)
        settingsViewTimeAdjustOffset.setChecked(false)
        settingsViewTimeAdjustExact.setChecked(false)
        // 0 = none, 1 = offset, 2 = exact time
        when (viewModel.getOffsetType().ordinal) {
            0 -> {
                settingsViewTimeAdjustNone.setChecked(true)
                settingsViewTimeAdjustOffset.divider.visibility = View.VISIBLE
                settingsViewTimeAdjustCounter.visibility = View.GONE
                textViewTimeAdjusted.text = viewModel.formatAlarmTime()
            }
            1 -> {
                settingsViewTimeAdjustOffset.setChecked(true)
                // The offset row's divider is hidden exactly when the counter is shown below it.
                settingsViewTimeAdjustOffset.divider.visibility = View.GONE
                settingsViewTimeAdjustCounter.visibility = View.VISIBLE
                textViewTimeAdjusted.text = viewModel.formatAlarmTime()
            }
            2 -> {
                settingsViewTimeAdjustExact.setChecked(true)
                settingsViewTimeAdjustOffset.divider.visibility = View.VISIBLE
                settingsViewTimeAdjustCounter.visibility = View.GONE
                textViewTimeAdjusted.text = viewModel.formatAlarmTime()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the shared view model as an observer of this fragment's lifecycle.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarm_time_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar_alarm_time_adjust).setNavigationOnClickListener { findNavController().navigateUp() }
        textViewTimeDefault = view.findViewById(R.id.textview_alarm_time_default)
        textViewTimeAdjusted = view.findViewById(R.id.textview_alarm_time_adjusted)
        settingsViewTimeAdjustNone = view.findViewById(R.id.settings_view_time_adjust_none)
        settingsViewTimeAdjustOffset = view.findViewById(R.id.settings_view_time_adjust_offset)
        settingsViewTimeAdjustExact = view.findViewById(R.id.settings_view_time_adjust_exact)
        settingsViewTimeAdjustCounter = view.findViewById(R.id.settings_view_time_adjust_counter)
        // These indices use the same 0, 1, 2 numbering as the ordinals matched in updateSelection.
        settingsViewTimeAdjustNone.setSettingsCheckChangedListener(AlarmTimeAdjustListener(this, 0))
        settingsViewTimeAdjustOffset.setSettingsCheckChangedListener(AlarmTimeAdjustListener(this, 1))
        settingsViewTimeAdjustExact.setSettingsCheckChangedListener(AlarmTimeAdjustListener(this, 2))
        // The exact row also takes a plain click listener with index 2, separate from its check
        // listener.
        settingsViewTimeAdjustExact.setSettingsClickListener(SettingsActionListener(this, 2))
        // The counter gets the stored timeOffset before its listener is attached, so this initial
        // value is not reported to that listener.
        settingsViewTimeAdjustCounter.setValue(viewModel.alarmSettings.timeOffset)
        settingsViewTimeAdjustCounter.setOnValueChangedListener(SettingsActionListener(this, 4))
        val settingsViewModel = viewModel
        val prayerTimes = settingsViewModel.prayerTimes
        // Shows the unadjusted time of the alarm's prayer, while the adjusted text comes from the
        // view model's formatAlarmTime.
        textViewTimeDefault.text = prayerTimes.formatTime(prayerTimes.getPrayerTime(settingsViewModel.getPrayer()))
        textViewTimeAdjusted.text = viewModel.formatAlarmTime()
        // The value from viewModel.prayerMinutes is passed as the color for the radio buttons, the
        // counter highlight and the default time text.
        val prayerMinutes = viewModel.prayerMinutes
        settingsViewTimeAdjustNone.setButtonColor(prayerMinutes)
        settingsViewTimeAdjustOffset.setButtonColor(prayerMinutes)
        settingsViewTimeAdjustExact.setButtonColor(prayerMinutes)
        settingsViewTimeAdjustCounter.setHighlightColor(prayerMinutes)
        textViewTimeDefault.setTextColor(prayerMinutes)
        // The adjusted time alone takes its color from index 1 of prayerTimeSource.getColors().
        textViewTimeAdjusted.setTextColor(viewModel.prayerTimeSource.getColors()[1])
        // Runs last because it touches views that are only bound in the lines above.
        updateSelection()
    }
}
