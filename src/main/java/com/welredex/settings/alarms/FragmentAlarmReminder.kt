package com.welredex.settings.alarms

import androidx.appcompat.app.AppCompatActivity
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
import app.animation.AnimatedFragment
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
     * Scoped to the nav_graph_alarm_settings graph, so every destination in that graph shares this
     * instance and its unsaved alarmSettings.
     */
    private val viewModelDelegate =
        navGraphViewModels<AlarmSettingsViewModel>(R.id.nav_graph_alarm_settings)

    private val alarmViewModel: AlarmSettingsViewModel
        get() = viewModelDelegate.value

    // Enabled toggle, media and fullscreen switches, reminder mode options
    private lateinit var enabledToggle: SettingsViewWithToggle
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
        const val INITIAL_COUNT = 0
    }

    /**
     * Quantity uses abs, so -5 picks the same plural form as 5. For example, 5 gives "5 " plus the
     * plural form for 5.
     */
    private fun getDurationLabel(minutes: Int): String {
        val pluralFormat = this.resources.getQuantityString(
            R.plurals.minute_plurals,
            abs(minutes)
        )
        // The number is formatted with the default locale, so its digits follow the device locale.
        return String.format(Locale.getDefault(), "%d", minutes) + " " + pluralFormat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model receives this fragment's lifecycle events, not only the view's.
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

        menuItemCopy = toolbar.menu.findItem(R.id.action_copy)
        toolbar.setOnMenuItemClickListener {
            // Copying a duration of INITIAL_COUNT or less is refused with a toast, and the click
            // is reported as not handled.
            if (alarmViewModel.alarmSettings.reminderDuration <= INITIAL_COUNT) {
                Toast.makeText(
                    requireActivity(),
                    R.string.message_settings_alarm_reminder_empty_counter,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnMenuItemClickListener false
            }
            // Global settings are saved directly and the screen closes without opening the copy
            // target. Other alarms set isAwaitingSubAlarmSelection in the shared view model first.
            if (alarmViewModel.isGlobalSettings()) {
                alarmViewModel.saveGlobalSettings(alarmViewModel.alarmSettings)
                findNavController().navigateUp()
                return@setOnMenuItemClickListener false
            } else {
                alarmViewModel.isAwaitingSubAlarmSelection = true
            }
            StartFragmentSettingsAlarm.openFragment(
                requireActivity() as AppCompatActivity,
                findNavController(),
                FragmentEnum.FRAGMENT_ALARM_SETTINGS_COPY_TO
            )
            // Returning true marks the copy click as handled after opening the copy target.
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
        enabledToggle.setChecked(alarmViewModel.isSnoozeEnabled())

        // 3. Setup Listeners
        enabledToggle.setSettingsCheckChangeListener { isChecked ->
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                enableReminder = isChecked
            )
            updateVisibility()
        }

        // Each radio writes the complementary value of reminderUseDefault, so a callback from
        // either button leaves the flag consistent. Only the side that became checked refreshes
        // the volume and the mode.
        reminderDefault.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderUseDefault = it
            )
            if (it) {
                alarmViewModel.updateDefaultVolume()
                updateReminderMode()
            }
        }

        // Unchecking Custom writes reminderUseDefault = true, which matches Default becoming
        // checked.
        reminderCustom.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderUseDefault = !it
            )
            if (it) {
                alarmViewModel.updateDefaultVolume()
                updateReminderMode()
            }
        }

        duration5.setTitleText(getDurationLabel(5))
        duration5.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = 5
            )
            updateDurationSelection()
        }

        duration10.setTitleText(getDurationLabel(10))
        duration10.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = 10
            )
            updateDurationSelection()
        }

        duration15.setTitleText(getDurationLabel(15))
        duration15.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = 15
            )
            updateDurationSelection()
        }

        duration30.setTitleText(getDurationLabel(30))
        duration30.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = 30
            )
            updateDurationSelection()
        }

        // The counter's current value is taken as the duration, so a counter showing 10 makes
        // updateDurationSelection check the 10-minute preset and hide the counter instead of
        // keeping Custom checked.
        durationCustom.setSettingsCheckChangedListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = durationCounter.getValue()
            )
            updateDurationSelection()
        }

        // Counter edits update the duration without calling updateDurationSelection, so the
        // counter stays visible even when it reaches a preset value. The copy action is hidden
        // while the duration is 0 or less.
        durationCounter.setOnValueChangedListener { value ->
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderDuration = value
            )
            toolbar.menu.findItem(R.id.action_copy).isVisible =
                alarmViewModel.alarmSettings.reminderDuration > 0
        }

        // 4. Media + Fullscreen Setup
        updateMediaLabel()
        // Checked state follows isPrayerEnabled, not a reminder field.
        mediaSwitch.setChecked(alarmViewModel.isPrayerEnabled())
        mediaSwitch.setSettingsSubSwitchListener {
            // With prayer alarms off, a tap only resets the label to off and opens nothing.
            if (!alarmViewModel.isPrayerEnabled()) {
                mediaSwitch.setLabelText(requireContext().getString(R.string.off))
                return@setSettingsSubSwitchListener
            }
            // A non-global main alarm opens the combined adhan-and-media screen. Global settings
            // and sub-alarms record the current reminder adhan ordinal in the shared view model,
            // then go to the adhan screen.
            if (!alarmViewModel.isGlobalSettings() && !alarmViewModel.isSubAlarm() && !alarmViewModel.isFirstSubAlarm()) {
                StartFragmentSettingsAlarm.openFragment(
                    requireActivity() as AppCompatActivity,
                    findNavController(),
                    FragmentEnum.FRAGMENT_ALARM_ADHAN_AND_MEDIA
                )
            } else {
                alarmViewModel.subAlarmReminderAdhanIndex =
                    alarmViewModel.alarmSettings.reminderAdhan.ordinal
                findNavController().navigate(
                    directions = FragmentAlarmReminderDirections.actionFragmentAlarmReminderToFragmentAlarmAdhan(),
                    navOptions = alarmViewModel.getNavOptions()
                )
            }
        }

        fullscreenSwitch.setChecked(alarmViewModel.alarmSettings.reminderFullscreenEnabled)
        fullscreenSwitch.setSettingsCheckChangeListener {
            alarmViewModel.alarmSettings = alarmViewModel.alarmSettings.copy(
                reminderFullscreenEnabled = it
            )
        }

        // This one value is applied as the accent to every control on the screen.
        val prayerColor = alarmViewModel.getPrayerMinutes()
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
     * Reminder controls are shown or hidden only after the enter transition ends. Until then they
     * keep their layout visibility.
     */
    override fun finishTransition() {
        updateVisibility()
    }

    private fun updateReminderMode() {
        // With snooze disabled, only the media switch is hidden, and both radios keep their
        // checked state.
        if (!alarmViewModel.isSnoozeEnabled()) {
            mediaSwitch.visibility = View.GONE
            return
        }
        val settings = alarmViewModel.alarmSettings
        // The media switch is offered only in Custom mode.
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
     * Clear every radio first so exactly one ends up checked.
     */
    private fun updateDurationSelection() {
        duration5.setChecked(false)
        duration10.setChecked(false)
        duration15.setChecked(false)
        duration30.setChecked(false)
        durationCustom.setChecked(false)

        val settings = alarmViewModel.alarmSettings
        // Only 5, 10, 15 and 30 map to presets; any other value, including 0 or a negative one,
        // checks Custom, shows the counter and loads the value into it.
        when (settings.reminderDuration) {
            5 -> {
                durationCounter.visibility = View.GONE
                duration5.setChecked(true)
                durationCustom.position = SettingsPosition.BOTTOM
            }

            10 -> {
                durationCounter.visibility = View.GONE
                duration10.setChecked(true)
                durationCustom.position = SettingsPosition.BOTTOM
            }

            15 -> {
                durationCounter.visibility = View.GONE
                duration15.setChecked(true)
                durationCustom.position = SettingsPosition.BOTTOM
            }

            30 -> {
                durationCounter.visibility = View.GONE
                duration30.setChecked(true)
                durationCustom.position = SettingsPosition.BOTTOM
            }

            else -> {
                durationCustom.setChecked(true)
                // MIDDLE while the counter is visible, BOTTOM otherwise.
                durationCustom.position = SettingsPosition.MIDDLE
                durationCounter.visibility = View.VISIBLE
                durationCounter.setValue(alarmViewModel.alarmSettings.reminderDuration)
            }
        }
    }

    /**
     * Every lateinit view read here, including menuItemCopy, is assigned in onViewCreated, so this
     * must not run before it.
     */
    private fun updateVisibility() {
        val isVisible = alarmViewModel.isSnoozeEnabled()
        headerDurationText.visibility = if (isVisible) View.VISIBLE else View.GONE
        reminderCustom.visibility = if (isVisible) View.VISIBLE else View.GONE
        reminderDefault.visibility = if (isVisible) View.VISIBLE else View.GONE

        duration5.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration10.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration15.visibility = if (isVisible) View.VISIBLE else View.GONE
        duration30.visibility = if (isVisible) View.VISIBLE else View.GONE
        durationCustom.visibility = if (isVisible) View.VISIBLE else View.GONE

        menuItemCopy.isVisible = isVisible

        updateReminderMode()
        // When reminders are off the counter is hidden directly. When they are on,
        // updateDurationSelection decides whether it shows.
        if (isVisible) updateDurationSelection() else durationCounter.visibility =
            View.GONE
    }

    /**
     * The label is off when prayer alarms are disabled. For a tone it is the custom file name
     * without its extension, so "/sounds/beep.mp3" gives "beep", or the default label when no path
     * is set. For an adhan it is the reciter's name.
     */
    private fun updateMediaLabel() {
        if (!alarmViewModel.isPrayerEnabled()) {
            mediaSwitch.setLabelText(getString(R.string.off))
            return
        }

        val alarm = alarmViewModel.alarmSettings
        val prefix: String =
            when (alarm.reminderMediaType) {
                ENUM_ALARM_MEDIA_TYPE.REMINDER_MEDIA_TONE ->
                    when {
                        alarmViewModel.getCustomSoundPath() != null -> {
                            val customAdhanFilePath = alarmViewModel.getCustomSoundPath()!!
                            File(customAdhanFilePath).nameWithoutExtension
                        }

                        else -> {
                            getString(R.string.default_value)
                        }
                    }

                ENUM_ALARM_MEDIA_TYPE.REMINDER_MEDIA_ADHAN ->
                    when (alarmViewModel.alarmSettings.reminderAdhan) {
                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_MISHARY_ALAFASI ->
                            requireContext().getString(R.string.mishary_alafasi)

                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_GHAZI_A_SAADONI ->
                            requireContext().getString(R.string.ghazi_a_saadoni)

                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_HAMAD_DEGHRERI ->
                            requireContext().getString(R.string.hamad_deghreri)

                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_MALEK_CHEBAE ->
                            requireContext().getString(R.string.malek_chebae)

                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_NASSER_ALQARAMI ->
                            requireContext().getString(R.string.nasser_alqarami)

                        ENUM_ALARM_ADHAN.REMINDER_ADHAN_SHEIKH_SURAYHI ->
                            requireContext().getString(R.string.sheikh_surayhi)

                        else -> throw RuntimeException("Invalid adhan")
                    }
            }

        mediaSwitch.setLabelText(prefix)
    }


}
