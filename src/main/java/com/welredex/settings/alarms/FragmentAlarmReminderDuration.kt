/*
 * Lets the user pick a reminder duration for one prayer and day-of-week alarm, either from fixed
 * choices of 5, 10, 15 or 30 or as a custom value set with a counter. onCreate copies the prayer
 * and day from the fragment arguments into the view model. onViewCreated then binds the rows,
 * labels, listeners and color. updateRadioSelection redraws the checked state from the duration
 * stored in the view model's repository. Each radio listener writes through
 * viewModel.setReminderDuration and then calls updateRadioSelection, so after a radio tap the
 * screen shows the value read back from storage rather than the row that was tapped.
 */
package com.welredex.settings.alarms

import K4.AlarmDaysOfWeek
import K4.AlarmPrayerSettings
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import c5.AlarmSettingsViewModel
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import d5.BaseSettingsFragment
import java.util.Locale
import kotlin.math.absoluteValue
import o5.SettingsPosition

class FragmentAlarmReminderDuration : BaseSettingsFragment() {

    /**
     * The view model comes from viewModels(), so it is scoped to this fragment and outlives its
     * configuration changes; its prayer and dayOfWeek choose which stored duration is read and
     * written.
     */
    val viewModel: AlarmSettingsViewModel by viewModels()

    /**
     * These six view fields are assigned in onViewCreated, and reading any of them before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var settingsViewReminderDuration5: SettingsViewWithRadioButton
    lateinit var settingsViewReminderDuration10: SettingsViewWithRadioButton
    lateinit var settingsViewReminderDuration15: SettingsViewWithRadioButton
    lateinit var settingsViewReminderDuration30: SettingsViewWithRadioButton
    lateinit var settingsViewReminderDurationCustom: SettingsViewWithRadioButton
    lateinit var settingsViewReminderDurationCounter: SettingsViewWithCounter

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Builds a row title such as "15 " followed by the plural suffix the quantity resource picks
     * for 15. The quantity is the absolute value, so a negative input picks the same plural form
     * as its positive counterpart while the printed number keeps its sign; digits follow the
     * default locale.
     */
    fun formatDurationLabel(value: Int): String {
        val suffix = resources.getQuantityString(2131755009, value.absoluteValue)
        return "%d %s".format(Locale.getDefault(), value, suffix)
    }

    override fun onSettingsReset() {}

    /**
     * Clears all five radios first so that at most one ends up checked, then selects the row
     * matching the stored duration.
     */
    fun updateRadioSelection() {
        settingsViewReminderDuration5.isChecked = false
        settingsViewReminderDuration10.isChecked = false
        settingsViewReminderDuration15.isChecked = false
        settingsViewReminderDuration30.isChecked = false
        settingsViewReminderDurationCustom.isChecked = false

        // Example: a stored 10 hides the counter, checks the 10 row and marks the custom row
        // BOTTOM, while a stored 20, or any other value outside 5, 10, 15 and 30, falls to else.
        when (viewModel.repository.alarmPreferences.getReminderDuration(viewModel.prayer, viewModel.dayOfWeek)) {
            5 -> {
                settingsViewReminderDurationCounter.visibility = View.GONE
                settingsViewReminderDuration5.isChecked = true
                settingsViewReminderDurationCustom.setPosition(SettingsPosition.BOTTOM)
            }
            10 -> {
                settingsViewReminderDurationCounter.visibility = View.GONE
                settingsViewReminderDuration10.isChecked = true
                settingsViewReminderDurationCustom.setPosition(SettingsPosition.BOTTOM)
            }
            15 -> {
                settingsViewReminderDurationCounter.visibility = View.GONE
                settingsViewReminderDuration15.isChecked = true
                settingsViewReminderDurationCustom.setPosition(SettingsPosition.BOTTOM)
            }
            30 -> {
                settingsViewReminderDurationCounter.visibility = View.GONE
                settingsViewReminderDuration30.isChecked = true
                settingsViewReminderDurationCustom.setPosition(SettingsPosition.BOTTOM)
            }
            else -> {
                // Any other value counts as custom, so the custom row moves to MIDDLE because the
                // counter is shown beneath it and loaded with the stored value; for example, 20
                // shows 20.
                settingsViewReminderDurationCustom.isChecked = true
                settingsViewReminderDurationCustom.setPosition(SettingsPosition.MIDDLE)
                settingsViewReminderDurationCounter.visibility = View.VISIBLE
                settingsViewReminderDurationCounter.setValue(
                    viewModel.repository.alarmPreferences.getReminderDuration(viewModel.prayer, viewModel.dayOfWeek)
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(viewModel) {
            val args = requireArguments()
            // Uses the typed getSerializable on API 33 and later and the deprecated untyped form
            // with a safe cast below it, and the !! makes a missing or wrongly typed argument
            // throw NullPointerException here.
            val prayer = (if (Build.VERSION.SDK_INT >= 33) args.getSerializable("TAG_ALARM_SETTINGS_PRAYER", AlarmPrayerSettings::class.java)
                         else @Suppress("DEPRECATION") args.getSerializable("TAG_ALARM_SETTINGS_PRAYER") as? AlarmPrayerSettings)!!
            val dow = (if (Build.VERSION.SDK_INT >= 33) args.getSerializable("TAG_ALARM_SETTINGS_DOW", AlarmDaysOfWeek::class.java)
                      else @Suppress("DEPRECATION") args.getSerializable("TAG_ALARM_SETTINGS_DOW") as? AlarmDaysOfWeek)!!
            // Only the first creation sets the selection; a retained view model keeps its own
            if (!isPrayerInitialized()) {
                this.prayer = prayer
                this.dayOfWeek = dow
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(2131427398, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Going back through the dispatcher lets any registered back callbacks run before the
        // default pop.
        view.findViewById<Toolbar>(com.welredex.settings.R.id.toolbarSettings)
            .setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

        settingsViewReminderDuration5 = view.findViewById(com.welredex.settings.R.id.radioButton5)
        settingsViewReminderDuration10 = view.findViewById(com.welredex.settings.R.id.radioButton10)
        settingsViewReminderDuration15 = view.findViewById(com.welredex.settings.R.id.radioButton15)
        settingsViewReminderDuration30 = view.findViewById(com.welredex.settings.R.id.radioButton30)
        settingsViewReminderDurationCustom = view.findViewById(com.welredex.settings.R.id.radioButtonCustom)
        settingsViewReminderDurationCounter = view.findViewById(com.welredex.settings.R.id.counterReminderDuration)
        with(settingsViewReminderDuration5) { setTitleText(formatDurationLabel(5)) }
        with(settingsViewReminderDuration5) {
            setSettingsCheckChangedListener { isChecked ->
                if (isChecked) {
                    viewModel.setReminderDuration(5)
                    updateRadioSelection()
                }
            }
        }
        with(settingsViewReminderDuration10) { setTitleText(formatDurationLabel(10)) }
        with(settingsViewReminderDuration10) {
            setSettingsCheckChangedListener { isChecked ->
                if (isChecked) {
                    viewModel.setReminderDuration(10)
                    updateRadioSelection()
                }
            }
        }
        with(settingsViewReminderDuration15) { setTitleText(formatDurationLabel(15)) }
        with(settingsViewReminderDuration15) {
            setSettingsCheckChangedListener { isChecked ->
                if (isChecked) {
                    viewModel.setReminderDuration(15)
                    updateRadioSelection()
                }
            }
        }
        with(settingsViewReminderDuration30) { setTitleText(formatDurationLabel(30)) }
        with(settingsViewReminderDuration30) {
            setSettingsCheckChangedListener { isChecked ->
                if (isChecked) {
                    viewModel.setReminderDuration(30)
                    updateRadioSelection()
                }
            }
        }
        with(settingsViewReminderDurationCustom) {
            setSettingsCheckChangedListener { isChecked ->
                if (isChecked) {
                    // Choosing custom stores 20 as a starting value; since 20 matches no fixed
                    // row, updateRadioSelection takes its else branch, checks custom and shows the
                    // counter at 20.
                    viewModel.setReminderDuration(20)
                    updateRadioSelection()
                }
            }
        }
        with(settingsViewReminderDurationCounter) {
            // Counter changes are only stored and updateRadioSelection is not called, so the rows
            // and counter stay as they are while the user adjusts the value.
            setOnValueChangedListener { value -> viewModel.setReminderDuration(value) }
        }
        // One entry of the view model's colors list tints every radio and the counter highlight.
        viewModel.colors[3].let {
            settingsViewReminderDuration5.setButtonColor(it)
            settingsViewReminderDuration10.setButtonColor(it)
            settingsViewReminderDuration15.setButtonColor(it)
            settingsViewReminderDuration30.setButtonColor(it)
            settingsViewReminderDurationCustom.setButtonColor(it)
            settingsViewReminderDurationCounter.setHighlightColor(it)
        }
        // Runs last, after all six views are assigned and onCreate has set prayer and dayOfWeek,
        // to show the stored duration when the view first appears.
        updateRadioSelection()
    }
}
