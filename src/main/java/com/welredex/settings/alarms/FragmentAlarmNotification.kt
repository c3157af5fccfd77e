/*
 * Builds the notification settings screen for one alarm, identified by a prayer-settings object
 * and a days-of-week object passed in as serializable arguments. onCreate puts those arguments
 * into the view model, but only when it holds none yet. onViewCreated then reads each stored value
 * through viewModel.repository.preferences, keyed by the pair from currentPrayerSettings() and
 * currentDaysOfWeek(). It fills in the views and adds listeners that write each change back
 * through viewModel.repository with the same pair. The enabled toggle shows or hides the other
 * rows, and the alert-mode radio buttons enable or disable the media, autoplay and vibrate rows.
 */
package com.welredex.settings.alarms

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import base.BaseSettingsFragment
import com.welredex.settings.settingsview.SettingsView
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import com.welredex.settings.settingsview.SettingsViewWithToggle
import java.io.File
import model.AdhanType
import model.AlarmDaysOfWeek
import model.AlarmPrayerSettings
import model.AlertMode
import model.AlertType
import viewmodel.AlarmNotificationViewModel

class FragmentAlarmNotification : BaseSettingsFragment() {
    companion object {
        private const val INITIAL_VALUE = 0
    }

    /**
     * These lateinit views are assigned only in onViewCreated, so any use before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsViewEnabled: SettingsViewWithToggle
    private lateinit var settingsViewDefault: SettingsViewWithRadioButton
    private lateinit var settingsViewCustom: SettingsViewWithRadioButton
    private lateinit var settingsViewMedia: SettingsView
    private lateinit var settingsViewAutoplay: SettingsViewWithSwitch
    private lateinit var settingsViewVibrate: SettingsViewWithSwitch
    private lateinit var settingsViewFullscreen: SettingsViewWithSwitch
    /**
     * The view model is scoped to this fragment through viewModels(), so it outlives configuration
     * changes that recreate the fragment and its views.
     */
    private val viewModel: AlarmNotificationViewModel by viewModels()

    override fun doNothing() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModel = viewModel
        val args = requireArguments()
        // From API 33 the typed getSerializable overload is used; older releases use the
        // deprecated untyped call with a safe cast. In both branches the trailing !! throws if the
        // argument is missing or of the wrong type.
        val prayer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable("TAG_ALARM_SETTINGS_PRAYER", AlarmPrayerSettings::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("TAG_ALARM_SETTINGS_PRAYER") as? AlarmPrayerSettings
        }!!
        val dow = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable("TAG_ALARM_SETTINGS_DOW", AlarmDaysOfWeek::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("TAG_ALARM_SETTINGS_DOW") as? AlarmDaysOfWeek
        }!!
        // The arguments are copied only on first creation. After recreation the view model already
        // holds a value, so whatever it holds then is not replaced by the original arguments.
        if(viewModel.prayerSettings == null) {
            viewModel.prayerSettings = prayer
            viewModel.daysOfWeek = dow
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it.
        return inflater.inflate(R.layout.settings_layout_notification, container, false)
   }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
            // The delete item is shown on this screen. Selecting it finishes the host activity and
            // consumes the click; any other item returns false.
            menu.findItem(R.id.menu_delete).isVisible = true
            setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.menu_delete -> {
                        requireActivity().finish()
                        true
                    }
                    else -> false
                }
            }
        }
        settingsViewEnabled = view.findViewById(R.id.enabled)
        settingsViewDefault = view.findViewById(R.id.soundTypeDefault)
        settingsViewCustom = view.findViewById(R.id.soundTypeCustom)
        settingsViewMedia = view.findViewById(R.id.sound)
        settingsViewAutoplay = view.findViewById(R.id.autoplay)
        settingsViewVibrate = view.findViewById(R.id.vibrate)
        settingsViewFullscreen = view.findViewById(R.id.fullscreen)

        // The toggle state and row visibility are set from the stored value before the change
        // listener is added. After that, each toggle writes to the repository and shows or hides
        // the rows at once.
        val enabled = viewModel.repository.preferences.isAlarmEnabled(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())
        settingsViewEnabled.setChecked(enabled)
        setSettingsVisibility(enabled)
        settingsViewEnabled.setSettingsCheckChangeListener { _, isChecked ->
            viewModel.repository.setAlarmEnabled(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), isChecked)
            setSettingsVisibility(isChecked)
        }

        // If the stored mode is neither DEFAULT nor CUSTOM, neither radio button is checked and
        // updateSubSettingsEnabled changes nothing.
        val soundType = viewModel.repository.preferences.getAlertMode(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())
        settingsViewDefault.setChecked(soundType == AlertMode.DEFAULT)
        settingsViewCustom.setChecked(soundType == AlertMode.CUSTOM)
        updateSubSettingsEnabled(soundType)
        // Only the checked event acts, so unchecking the other button does nothing. For example,
        // tapping Custom stores CUSTOM and enables the media, autoplay and vibrate rows.
        settingsViewDefault.setSettingsCheckChangedListener { _, isChecked ->
            if(isChecked) {
                viewModel.repository.setAlertMode(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), AlertMode.DEFAULT)
                updateSubSettingsEnabled(AlertMode.DEFAULT)
            }
        }
        settingsViewCustom.setSettingsCheckChangedListener { _, isChecked ->
            if(isChecked) {
                viewModel.repository.setAlertMode(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), AlertMode.CUSTOM)
                updateSubSettingsEnabled(AlertMode.CUSTOM)
            }
        }
        // The sound screen gets the current pair under the same keys this fragment reads in
        // onCreate, so both screens edit the same alarm.
        settingsViewMedia.setSettingsClickListener {
            findNavController().navigate(R.id.action_notification_to_sound, Bundle().apply {
                val prayer = viewModel.currentPrayerSettings()
                val dow = viewModel.currentDaysOfWeek()
                putSerializable("TAG_ALARM_SETTINGS_PRAYER", prayer)
                putSerializable("TAG_ALARM_SETTINGS_DOW", dow)
            })
        }

        val autoplay = viewModel.repository.preferences.isAutoplay(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())
        settingsViewAutoplay.setSwitchChecked(autoplay)
        settingsViewAutoplay.setSettingsCheckChangeListener { _, isChecked ->
            viewModel.repository.setAutoplay(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), isChecked)
        }

        val vibrate = viewModel.repository.preferences.isVibrate(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())
        settingsViewVibrate.setSwitchChecked(vibrate)
        settingsViewVibrate.setSettingsCheckChangeListener { _, isChecked ->
            viewModel.repository.setVibrate(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), isChecked)
        }

        val fullscreen = viewModel.repository.preferences.isFullscreen(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())
        settingsViewFullscreen.setSwitchChecked(fullscreen)
        settingsViewFullscreen.setSettingsCheckChangeListener { _, isChecked ->
            viewModel.repository.setFullscreen(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek(), isChecked)
        }

        // Theme color index 3 goes to switches and radio buttons, and index 1 to the toggle
        // highlight and the media label.
        val primary = viewModel.themeColors[3]
        val secondary = viewModel.themeColors[1]
        settingsViewEnabled.setSwitchColor(primary)
        settingsViewEnabled.setHighlightColor(secondary)
        settingsViewDefault.setButtonColor(primary)
        settingsViewCustom.setButtonColor(primary)
        settingsViewMedia.setLabelColor(secondary)
        settingsViewAutoplay.setSwitchColor(primary)
        settingsViewVibrate.setSwitchColor(primary)
        settingsViewFullscreen.setSwitchColor(primary)

        // Label shows the custom sound's file name or the selected adhan
        settingsViewMedia.setLabelText(when(viewModel.repository.preferences.getAlertType(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())) {
            // A stored path shows its file name without the extension, so a path ending in
            // "azan.mp3" shows "azan". A null path shows the default-sound summary. The path is
            // read twice, and the !! depends on the second read also being non-null.
            AlertType.SOUND -> if(viewModel.repository.preferences.getSoundPath(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek()) != null) {
                File(viewModel.repository.preferences.getSoundPath(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())!!).nameWithoutExtension
            } else {
                getString(R.string.settings_notification_sound_default_summary)
            }
            // Each listed adhan maps to its option string. Any other value throws RuntimeException
            // here, which fails view creation.
            AlertType.VOICE -> when(viewModel.repository.preferences.getAdhan(viewModel.currentPrayerSettings(), viewModel.currentDaysOfWeek())) {
                AdhanType.ALAQSA -> requireContext().getString(R.string.settings_notification_sound_adhan_option_alaqsa)
                AdhanType.AQSA -> requireContext().getString(R.string.settings_notification_sound_adhan_option_aqsa)
                AdhanType.BARBOUR -> requireContext().getString(R.string.settings_notification_sound_adhan_option_barbour)
                AdhanType.MADHANI -> requireContext().getString(R.string.settings_notification_sound_adhan_option_madhani)
                AdhanType.MAKKA -> requireContext().getString(R.string.settings_notification_sound_adhan_option_makka)
                AdhanType.SOBHI -> requireContext().getString(R.string.settings_notification_sound_adhan_option_sobhi)
                AdhanType.DEFAULT -> requireContext().getString(R.string.settings_notification_sound_adhan_option_default)
                else -> throw RuntimeException("Invalid adhan")
            }
        })
   }

    /**
     * The same visibility is applied to every row except the enabled toggle. GONE also removes the
     * rows from layout, so hidden rows take up no space.
     */
    private fun setSettingsVisibility(visibility: Boolean) {
        settingsViewDefault.setVisibility(if(visibility) View.VISIBLE else View.GONE)
        settingsViewCustom.setVisibility(if(visibility) View.VISIBLE else View.GONE)
        settingsViewMedia.setVisibility(if(visibility) View.VISIBLE else View.GONE)
        settingsViewAutoplay.setVisibility(if(visibility) View.VISIBLE else View.GONE)
        settingsViewVibrate.setVisibility(if(visibility) View.VISIBLE else View.GONE)
        settingsViewFullscreen.setVisibility(if(visibility) View.VISIBLE else View.GONE)
    }

    /**
     * The fullscreen row is never enabled or disabled here, so it stays usable in both modes.
     * Modes other than DEFAULT and CUSTOM leave the current states as they are.
     */
    private fun updateSubSettingsEnabled(soundType: AlertMode) {
        when(soundType) {
            AlertMode.DEFAULT -> {
                settingsViewMedia.setEnabled(false)
                settingsViewAutoplay.setEnabled(false)
                settingsViewVibrate.setEnabled(false)
            }
            AlertMode.CUSTOM -> {
                settingsViewMedia.setEnabled(true)
                settingsViewAutoplay.setEnabled(true)
                settingsViewVibrate.setEnabled(true)
            }
            else -> {}
        }
    }
}
