/*
 * Builds the reminder settings screen for one prayer. It has an enable toggle, a choice between
 * the default and a custom tone, a sound switch with a label, a fullscreen switch, and a duration
 * taken from preset radios or a counter. All values are read from an AlarmSettingsViewModel shared
 * across the alarm-settings navigation graph, and numbered listener objects that receive this
 * fragment handle the edits. onViewCreated binds the views and sets checks, titles and colors.
 * Visibility and selections are first drawn in finishTransition, and the update methods touch
 * lateinit views, so they must not run before onViewCreated has assigned them.
 */
package com.welredex.settings.alarms

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.alarm.AlarmSettingsViewModel
import app.alarm.CopyAllDialogFragment
import app.alarm.CopyType
import app.alarm.ReminderLocationListener
import app.alarm.ReminderOptionListener
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.model.Adhan
import app.model.MediaType
import app.settings2.SettingsPosition
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithCounter
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import com.welredex.settings.settingsview.SettingsViewWithToggle
import java.io.File
import java.util.Locale
import kotlin.math.abs

class FragmentAlarmReminder : AnimatedFragment() {

    /**
     * Scoped to the navigation graph, so every fragment in that graph gets the same instance;
     * navGraphViewModels creates it lazily on first access.
     */
    val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.nav_graph_alarm_settings)

    /**
     * Alias of viewModel; every read in this class goes through it.
     */
    private val alarmViewModel: AlarmSettingsViewModel
        get() = viewModel

    // Enabled toggle, media and fullscreen switches, reminder mode options
    private lateinit var enabledToggle: SettingsViewWithToggle
    /**
     * The fields below are lateinit, so reading any of them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fullscreenSwitch: SettingsViewWithSwitch
    private lateinit var mediaSwitch: SettingsViewWithSubSwitch
    private lateinit var reminderDefault: SettingsViewWithRadioButton
    private lateinit var reminderCustom: SettingsViewWithRadioButton

    // Duration Radio Buttons
    private lateinit var duration5: SettingsViewWithRadioButton
    private lateinit var duration10: SettingsViewWithRadioButton
    private lateinit var duration15: SettingsViewWithRadioButton
    private lateinit var duration30: SettingsViewWithRadioButton
    private lateinit var durationCustom: SettingsViewWithRadioButton
    private lateinit var durationCounter: SettingsViewWithCounter
    private lateinit var headerDurationText: AppCompatTextView

    // Copy Menu Item
    private lateinit var menuItemCopy: MenuItem

    companion object {
        /**
         * Lower bound for the copy action: a reminder duration at or below this value blocks
         * copying.
         */
        const val INITIAL_COUNT = 0
    }

    /**
     * Builds a label from the number and the plural form chosen for its absolute value. For 5 the
     * quantity passed is 5, and the result is "5", a space, then that plural string, with the
     * digits formatted in the default locale.
     */
    private fun getDurationLabel(minutes: Int): String {
        val pluralFormat = this.resources.getQuantityString(
            R.plurals.minute_plurals,
            abs(minutes)
        )
        return String.format(Locale.getDefault(), "%d", minutes) + " " + pluralFormat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the view model as an observer lets it receive this fragment's lifecycle events;
        // onCreate runs once per fragment instance, not once per recreated view.
        lifecycle.addObserver(alarmViewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_alarm_reminder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_alarm_reminder)
        toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        // Kept in a field so updateVisibility can hide the copy action while reminders are off.
        menuItemCopy = toolbar.menu.findItem(R.id.action_copy)
        toolbar.setOnMenuItemClickListener {
            // A duration of 0 or less shows a toast and returns false, so the click is not
            // reported as handled and no dialog opens.
            if (alarmViewModel.alarmSettings.reminderDuration <= INITIAL_COUNT) {
                Toast.makeText(
                    requireActivity(),
                    R.string.message_settings_alarm_reminder_empty_counter,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnMenuItemClickListener false
            }
            // The copy dialog copies the reminder settings of this prayer and day to all.
            CopyAllDialogFragment().apply {
                // Passing the day, prayer and copy type as fragment arguments means the dialog
                // gets them back if it is recreated.
                arguments = Bundle().apply {
                    putSerializable("DialogFragmentCopyAll_COPY_DAY_OF_WEEK", alarmViewModel.selectedDay.value!!)
                    putSerializable("DialogFragmentCopyAll_COPY_PRAYER", alarmViewModel.getPrayer())
                    putSerializable("DialogFragmentCopyAll_COPY_TYPE", CopyType.REMINDER)
                }
            }.show(childFragmentManager, "TAG_DIALOG_FRAGMENT_COPY")
            // Reports the menu click as handled once the dialog is shown.
            true

        }

        headerDurationText =
            view.findViewById(R.id.textview_alarm_reminder_header_duration)

        // 1. Initialize Views
        reminderDefault = view.findViewById(R.id.settings_view_alarm_reminder_default)
        reminderCustom = view.findViewById(R.id.settings_view_alarm_reminder_custom)
        mediaSwitch = view.findViewById(R.id.settings_view_reminder_settings_sound)
        fullscreenSwitch = view.findViewById(R.id.settings_view_reminder_settings_fullscreen)

        duration5 = view.findViewById(R.id.settings_view_alarm_reminder_duration_5)
        duration10 = view.findViewById(R.id.settings_view_alarm_reminder_duration_10)
        duration15 = view.findViewById(R.id.settings_view_alarm_reminder_duration_15)
        duration30 = view.findViewById(R.id.settings_view_alarm_reminder_duration_30)
        durationCustom = view.findViewById(R.id.settings_view_alarm_reminder_duration_custom)
        durationCounter = view.findViewById(R.id.settings_view_alarm_reminder_duration_counter)

        enabledToggle = view.findViewById(R.id.settings_view_alarm_reminder_enabled)

        // 2. Initial State
        enabledToggle.setChecked(alarmViewModel.isReminderEnabled())

        // 3. Setup Listeners: ReminderOptionListener 1 is the enabled toggle, 2 and 3 the
        // default/custom tone radios, 4 to 7 the 5/10/15/30 minute radios and 8 the custom one.
        enabledToggle.setSettingsCheckChangeListener(ReminderOptionListener(this, 1))
        reminderDefault.setSettingsCheckChangedListener(ReminderOptionListener(this, 2))
        reminderCustom.setSettingsCheckChangedListener(ReminderOptionListener(this, 3))

        // Titles are built at runtime so each label gets the plural form for its count; 5, 10, 15
        // and 30 match the preset cases in updateDurationSelection.
        duration5.setTitleText(getDurationLabel(5))
        duration5.setSettingsCheckChangedListener(ReminderOptionListener(this, 4))

        duration10.setTitleText(getDurationLabel(10))
        duration10.setSettingsCheckChangedListener(ReminderOptionListener(this, 5))

        duration15.setTitleText(getDurationLabel(15))
        duration15.setSettingsCheckChangedListener(ReminderOptionListener(this, 6))

        duration30.setTitleText(getDurationLabel(30))
        duration30.setSettingsCheckChangedListener(ReminderOptionListener(this, 7))

        durationCustom.setSettingsCheckChangedListener(ReminderOptionListener(this, 8))

        // Counter edits update the duration without calling updateDurationSelection, so the
        // counter stays visible even when it reaches a preset value.
        durationCounter.setOnValueChangedListener(SettingsActionListener(this, 2))

        // 4. Media + Fullscreen Setup
        updateMediaLabel()
        // Checked state follows isPrayerEnabled, the reminder's sound switch.
        mediaSwitch.setChecked(alarmViewModel.isPrayerEnabled())
        // A tap on the row opens the sound screen for the reminder; the switch turns its sound on
        // or off.
        mediaSwitch.setSettingsSubSwitchListener(ReminderLocationListener(this, 0))

        // This is also set before its listener is attached below.
        fullscreenSwitch.setChecked(alarmViewModel.alarmSettings.reminderFullscreenEnabled)
        fullscreenSwitch.setSettingsCheckChangeListener(ReminderOptionListener(this, 0))

        // This one value colors the toggle, every radio, the counter and both switches.
        val prayerColor = alarmViewModel.prayerMinutes
        enabledToggle.setSwitchColor(prayerColor)
        enabledToggle.setHighlightColor(prayerColor)
        duration5.setButtonColor(prayerColor)
        duration10.setButtonColor(prayerColor)
        duration15.setButtonColor(prayerColor)
        duration30.setButtonColor(prayerColor)
        durationCustom.setButtonColor(prayerColor)
        durationCounter.setHighlightColor(prayerColor)
        reminderDefault.setButtonColor(prayerColor)
        reminderCustom.setButtonColor(prayerColor)
        mediaSwitch.setColor(prayerColor)
        fullscreenSwitch.setSwitchColor(prayerColor)
    }

    /**
     * Drawing is left until the screen transition ends; updateVisibility then also sets the tone
     * radios and the duration selection.
     */
    override fun finishTransition() {
        updateVisibility()
    }

    /**
     * Sets which tone radio is checked and whether the sound switch shows. For example, with
     * reminders on and reminderUseDefault false, the custom radio is checked, default is unchecked
     * and mediaSwitch is visible.
     */
    fun updateReminderMode() {
        // With reminders disabled, only the media switch is hidden, and both radios keep their
        // checked state.
        if (!alarmViewModel.isReminderEnabled()) {
            mediaSwitch.visibility = View.GONE
            return
        }
        val settings = alarmViewModel.alarmSettings
        if (settings.reminderUseDefault) {

            reminderDefault.setChecked(true)
            reminderCustom.setChecked(false)
            mediaSwitch.visibility = View.GONE
        } else {

            reminderDefault.setChecked(false)
            reminderCustom.setChecked(true)
            mediaSwitch.visibility = View.VISIBLE
        }
    }

    /**
     * Clears all five radios first, so exactly one ends up checked. A preset value hides the
     * counter and places durationCustom at BOTTOM as the last row. Any other value, for example 20
     * or 0, checks custom, places it at MIDDLE because the counter row follows, and loads that
     * value into the counter.
     */
    fun updateDurationSelection() {
        duration5.setChecked(false)
        duration10.setChecked(false)
        duration15.setChecked(false)
        duration30.setChecked(false)
        durationCustom.setChecked(false)

        val settings = alarmViewModel.alarmSettings
        when (settings.reminderDuration) {
            5 -> {
                durationCounter.visibility = View.GONE
                duration5.setChecked(true)
                durationCustom.setPosition(SettingsPosition.BOTTOM)
            }

            10 -> {
                durationCounter.visibility = View.GONE
                duration10.setChecked(true)
                durationCustom.setPosition(SettingsPosition.BOTTOM)
            }

            15 -> {
                durationCounter.visibility = View.GONE
                duration15.setChecked(true)
                durationCustom.setPosition(SettingsPosition.BOTTOM)
            }

            30 -> {
                durationCounter.visibility = View.GONE
                duration30.setChecked(true)
                durationCustom.setPosition(SettingsPosition.BOTTOM)
            }

            else -> {
                durationCustom.setChecked(true)
                durationCustom.setPosition(SettingsPosition.MIDDLE)
                durationCounter.visibility = View.VISIBLE
                // Reads the same reminderDuration that selected this branch.
                durationCounter.setValue(alarmViewModel.alarmSettings.reminderDuration)
            }
        }
    }

    /**
     * A single flag from isReminderEnabled shows or hides the header, both tone radios, all
     * duration radios and the copy item. enabledToggle and fullscreenSwitch are not changed here.
     */
    fun updateVisibility() {
        val isVisible = alarmViewModel.isReminderEnabled()
        headerDurationText.visibility = if (isVisible) View.VISIBLE else View.GONE
        reminderCustom.visibility = if (isVisible) View.VISIBLE else View.GONE
        reminderDefault.visibility = if (isVisible) View.VISIBLE else View.GONE

        duration5.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration10.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration15.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration30.visibility = if (isVisible) View.VISIBLE else View.GONE
        durationCustom.visibility = if (isVisible) View.VISIBLE else View.GONE

        menuItemCopy.isVisible = isVisible

        // Runs whether reminders are on or off, so the sound switch is also hidden when they are
        // disabled.
        updateReminderMode()
        // The counter is handled separately, because only updateDurationSelection decides whether
        // it shows when reminders are on; when they are off it is hidden directly.
        if (isVisible) updateDurationSelection() else durationCounter.visibility =
            View.GONE
    }

    /**
     * When isPrayerEnabled is false the label reads off. Otherwise the label depends on
     * reminderMediaType. A custom type shows the file name without its extension, so a path ending
     * in call.mp3 gives call, or the default string when there is no path. An adhan type shows one
     * string resource for each listed Adhan value.
     */
    fun updateMediaLabel() {
        if (!alarmViewModel.isPrayerEnabled()) {
            mediaSwitch.setLabelText(getString(R.string.off))
            return
        }

        val alarm = alarmViewModel.alarmSettings
        val prefix: String =
            when (alarm.reminderMediaType) {
                MediaType.CUSTOM ->
                    when {
                        alarmViewModel.customSoundPath != null -> {
                            // This reads customSoundPath a second time after the null check above.
                            val customAdhanFilePath = alarmViewModel.customSoundPath!!
                            File(customAdhanFilePath).nameWithoutExtension
                        }

                        else -> {
                            getString(R.string.default_value)
                        }
                    }

                MediaType.ADHAN ->
                    when (alarmViewModel.alarmSettings.reminderAdhan) {
                        Adhan.ADHAN_SUNNI_MISHARY ->
                            requireContext().getString(R.string.mishary_alafasi)

                        Adhan.ADHAN_SUNNI_GHAZI ->
                            requireContext().getString(R.string.ghazi_a_saadoni)

                        Adhan.ADHAN_SUNNI_HAMAD ->
                            requireContext().getString(R.string.hamad_deghreri)

                        Adhan.ADHAN_SUNNI_MALEK ->
                            requireContext().getString(R.string.malek_chebae)

                        Adhan.ADHAN_SUNNI_NASSER ->
                            requireContext().getString(R.string.nasser_alqarami)

                        Adhan.ADHAN_SUNNI_SURAYHI ->
                            requireContext().getString(R.string.sheikh_surayhi)

                        else -> throw RuntimeException("Invalid adhan")
                    }
            }

        // Whichever branch produced the prefix, it becomes the whole label text.
        mediaSwitch.setLabelText(prefix)
    }


}
