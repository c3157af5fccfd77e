/*
 * Shows and edits the sound settings of one prayer's alarm or reminder, chosen by the
 * MediaSettingsType read from the arguments in onCreate. onViewCreated finds the views and binds
 * the toolbar, toggle, switches and slider to the AlarmSettingsViewModel shared across the
 * alarm-settings navigation graph. finishTransition then fills the custom list from files in
 * device-protected storage and wires the adhan radio views, so it must run after onViewCreated has
 * assigned those lateinit fields. Most getters branch on mediaSettingsType, letting one layout
 * serve both the alarm fields and the reminder-prefixed fields. Listener, picker-result and
 * observer objects get this fragment plus an integer code and drive the update methods.
 */
package com.welredex.settings.alarms

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.google.android.material.card.MaterialCardView
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSlider
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import com.welredex.settings.settingsview.SettingsViewWithToggle
import app.alarm.AlarmSettingsViewModel
import app.alarm.CopyAllDialogFragment
import app.alarm.CopyType
import app.alarm.MediaSettingsType
import app.alarm.SettingsActionListener
import app.alarm.SoundFragmentHolder
import app.alarm.SoundPickerResultHandler
import app.alarm.SoundSettingsListener
import app.alarm.AlarmSoundCallback
import app.animation.AnimatedFragment
import app.model.Adhan
import app.model.MediaType
import app.settings2.SoundFileSettingsView
import app.settings2.TablePopup
import java.io.File

/**
 * Every lateinit field below is assigned either in onCreate or in onViewCreated, and reading one
 * earlier throws UninitializedPropertyAccessException.
 */
class FragmentAlarmSound : AnimatedFragment() {

    companion object {
        const val DEFAULT_INT = 0

        /**
         * Writes the adhan into the field set that matches sound.mediaSettingsType. The alarm
         * branch sets soundSource on the view model, while the reminder branch sets
         * reminderMediaType on alarmSettings. No view is refreshed here; the checks on screen
         * change only when updateAdhanSelection or updateCustomSoundSelection runs.
         */
        @JvmStatic
        fun setAdhanSound(sound: FragmentAlarmSound, adhan: Adhan) {
            when(sound.mediaSettingsType) {
                MediaSettingsType.TYPE_ALARM -> {
                    sound.viewModel.alarmSettings.adhan = adhan
                    sound.viewModel.soundSource = MediaType.ADHAN
                }
                MediaSettingsType.TYPE_REMINDER -> {
                    sound.viewModel.alarmSettings.apply {
                        reminderAdhan = adhan
                        reminderMediaType = MediaType.ADHAN
                    }
                }
            }
        }

        /**
         * Same split as setAdhanSound, but it stores a custom file name and marks the source as
         * MediaType.CUSTOM. That name is what getSelectedSound must return for
         * updateCustomSoundSelection to check the matching entry.
         */
        @JvmStatic
        fun setCustomSound(sound: FragmentAlarmSound, fileName: String) {
            when(sound.mediaSettingsType) {
                MediaSettingsType.TYPE_ALARM -> {
                    sound.viewModel.alarmSettings.mediaFileName = fileName
                    sound.viewModel.soundSource = MediaType.CUSTOM
                }
                MediaSettingsType.TYPE_REMINDER -> {
                    sound.viewModel.alarmSettings.apply {
                        reminderMediaFileName = fileName
                        reminderMediaType = MediaType.CUSTOM
                    }
                }
            }
        }
    }

    /**
     * Set once in onCreate. Every when over it names both types, so a new MediaSettingsType value
     * would need a branch in each.
     */
    lateinit var mediaSettingsType: MediaSettingsType
    lateinit var textViewVolumeHeader: AppCompatTextView
    lateinit var textViewAdhanHeader: AppCompatTextView
    lateinit var textViewCustomHeader: AppCompatTextView
    lateinit var settingsViewEnabled: SettingsViewWithToggle
    lateinit var settingsViewVolume: SettingsViewWithSlider
    lateinit var settingsViewVibrate: SettingsViewWithSwitch
    lateinit var settingsViewVolumeDefault: SettingsViewWithSwitch
    lateinit var settingsViewAdhanNasser: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanMishary: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanGhazi: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanHamad: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanMalek: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanSheikh: SettingsViewWithRadioButton
    /**
     * Holds only SoundFileSettingsView children; updateCustomSoundSelection casts its last child
     * to that type.
     */
    lateinit var layoutCustomList: LinearLayoutCompat
    lateinit var menuItemAdd: MenuItem
    lateinit var menuItemCopy: MenuItem
    lateinit var cardViewCustom: MaterialCardView
    /**
     * Scoped to the nav_graph_alarm_settings back stack entry, so other destinations in that graph
     * see the edits made here.
     */
    val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.nav_graph_alarm_settings)
    /**
     * Stays gray until onViewCreated assigns it. Views tinted before that assignment would keep
     * gray.
     */
    var themeColor: Int = Color.GRAY
    /**
     * A single holder instance is shared as the listener of every custom sound view.
     */
    val soundSelectionListener = SoundFragmentHolder(this)
    /**
     * Registered during construction because AndroidX requires registerForActivityResult before
     * the fragment is created. The two launchers differ only in the code, 0 or 1, passed to
     * SoundPickerResultHandler.
     */
    val pickAudioLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SoundPickerResultHandler(this, 0)
    )
    val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SoundPickerResultHandler(this, 1)
    )

    override fun finishTransition() {
        val app = viewModel.context.applicationContext
        val listCustom = ArrayList<Pair<String, Uri>>()

        // File.listFiles returns null when the directory does not exist or cannot be read, which
        // leaves the custom list empty.
        val soundFiles = File(
            app.createDeviceProtectedStorageContext().filesDir, "custom_sound_files"
        ).listFiles()

        if(soundFiles != null) {
            soundFiles.forEach { listCustom.add(Pair(it.name, Uri.fromFile(it))) }
        }

        // Reversing and then inserting each view at index 0 restores the listFiles order. For
        // files a, b, c the reversed order is c, b, a, and the inserts give c, then b c, then a b
        // c. So c, the index 0 item, ends last.
        listCustom.reversed().forEachIndexed { index, sound ->
            val view = createSoundView(sound)
            // Views are inserted at the top, so the first one ends up last and needs no divider
            if(index == 0) view.divider.visibility = View.GONE
            layoutCustomList.addView(view, 0)
            // A file is checked only when the current type is CUSTOM and its name equals the
            // stored selection.
            if(getSoundType() == MediaType.CUSTOM && getSelectedSound() == sound.first) view.setChecked(true)
        }
        // Runs after the list is filled because the header depends on the child count.
        updateCustomHeaderVisibility()

        // In each adhan view the click code is one more than the check-change code, and it wraps
        // from 5 to 0 for the last two views.
        settingsViewAdhanNasser.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 1))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 2))
        }
        settingsViewAdhanMishary.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 2))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 3))
        }
        settingsViewAdhanGhazi.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 3))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 4))
        }
        settingsViewAdhanHamad.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 4))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 5))
        }
        settingsViewAdhanMalek.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 5))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 0))
        }
        settingsViewAdhanSheikh.apply {
            setButtonColor(themeColor)
            setSettingsCheckChangedListener(SoundSettingsListener(this@FragmentAlarmSound, 0))
            setSettingsClickListener(SoundSettingsListener(this@FragmentAlarmSound, 1))
        }
        // Selection is applied before visibility, so views hidden when sound is off still hold the
        // right check state.
        updateAdhanSelection()
        updateViewVisibility()
    }

    /**
     * The pair set as the sound tag is read back by updateCustomSoundSelection, which compares its
     * first element with the selected name. The divider is left visible; callers hide it on the
     * last entry.
     */
    fun createSoundView(sound: Pair<String, Uri>): SoundFileSettingsView {
        val view = SoundFileSettingsView(requireContext())
        view.apply {
            setTitleText(sound.first)
            setButtonColor(themeColor)
            setSoundTag(sound)
            setListener(soundSelectionListener)
        }
        return view
    }

    /**
     * The alarm type reads isAlarmEnabled and the reminder type reads isPrayerEnabled.
     */
    fun isSoundEnabled(): Boolean = when(mediaSettingsType) {
        MediaSettingsType.TYPE_ALARM -> viewModel.isAlarmEnabled()
        MediaSettingsType.TYPE_REMINDER -> viewModel.isPrayerEnabled()
    }

    fun launchSoundPicker() {
        try {
            pickAudioLauncher.launch(Intent(
                Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            ))
        } catch (exception: Exception) {
            pickAudioLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "audio/*"
            })
        }
    }

    /**
     * The returned value is compared with file names from the custom directory.
     */
    fun getSelectedSound() = when(mediaSettingsType) {
        MediaSettingsType.TYPE_ALARM -> viewModel.soundPath
        MediaSettingsType.TYPE_REMINDER -> viewModel.customSoundPath
    }

    fun getSoundType() = when(mediaSettingsType) {
        MediaSettingsType.TYPE_ALARM -> viewModel.alarmSettings.mediaType
        MediaSettingsType.TYPE_REMINDER -> viewModel.alarmSettings.reminderMediaType
    }

    fun isVolumeDefault() = when(mediaSettingsType) {
        MediaSettingsType.TYPE_ALARM -> viewModel.alarmSettings.useDefaultVolume
        MediaSettingsType.TYPE_REMINDER -> viewModel.alarmSettings.reminderUseDefaultVolume
    }

    /**
     * The header shows only when the list has at least one entry and sound is enabled. An empty
     * list hides it even while sound is on.
     */
    fun updateCustomHeaderVisibility() {
        textViewCustomHeader.visibility = if(
            layoutCustomList.children.count() > 0 && isSoundEnabled()
        ) View.VISIBLE else View.GONE
    }

    /**
     * With sound disabled, every section below the toggle is hidden along with both menu actions.
     * The custom header is recomputed last because it also depends on the list count.
     */
    fun updateViewVisibility() {
        val b = isSoundEnabled()
        val v = if(b) View.VISIBLE else View.GONE
        settingsViewVolumeDefault.visibility = v
        settingsViewVibrate.visibility = v
        settingsViewVolume.visibility = v
        cardViewCustom.visibility = v
        settingsViewAdhanNasser.visibility = v
        settingsViewAdhanMishary.visibility = v
        settingsViewAdhanGhazi.visibility = v
        settingsViewAdhanHamad.visibility = v
        settingsViewAdhanMalek.visibility = v
        settingsViewAdhanSheikh.visibility = v
        textViewAdhanHeader.visibility = v
        textViewVolumeHeader.visibility = if(b) View.VISIBLE else View.GONE
        menuItemAdd.isVisible = b
        menuItemCopy.isVisible = b
        updateCustomHeaderVisibility()
    }

    /**
     * All six adhan views are cleared first, so at most one ends up checked. A CUSTOM source
     * returns early with none checked. A value matched by no branch also leaves all six unchecked.
     */
    fun updateAdhanSelection() {
        settingsViewAdhanNasser.setChecked(false)
        settingsViewAdhanMishary.setChecked(false)
        settingsViewAdhanGhazi.setChecked(false)
        settingsViewAdhanHamad.setChecked(false)
        settingsViewAdhanMalek.setChecked(false)
        settingsViewAdhanSheikh.setChecked(false)
        if(getSoundType() == MediaType.CUSTOM) return
        val b = when(mediaSettingsType) {
            MediaSettingsType.TYPE_ALARM -> viewModel.alarmSettings.adhan
            MediaSettingsType.TYPE_REMINDER -> viewModel.alarmSettings.reminderAdhan
        }
        when(b) {
            Adhan.ADHAN_SUNNI_NASSER -> settingsViewAdhanNasser.setChecked(true)
            Adhan.ADHAN_SUNNI_MISHARY -> settingsViewAdhanMishary.setChecked(true)
            Adhan.ADHAN_SUNNI_GHAZI -> settingsViewAdhanGhazi.setChecked(true)
            Adhan.ADHAN_SUNNI_HAMAD -> settingsViewAdhanHamad.setChecked(true)
            Adhan.ADHAN_SUNNI_MALEK -> settingsViewAdhanMalek.setChecked(true)
            Adhan.ADHAN_SUNNI_SURAYHI -> settingsViewAdhanSheikh.setChecked(true)
        }
    }

    fun updateCustomSoundSelection() {
        // toList takes a snapshot, so the loop does not iterate the live child sequence while
        // check states change.
        for(view in layoutCustomList.children.filterIsInstance<SoundFileSettingsView>().toList()) {
            // The file names come from one directory, so at most one entry matches the selection.
            if(getSoundType() == MediaType.CUSTOM && getSelectedSound() == view.getSoundTag().first) {
                view.setChecked(true)
                continue
            }
            view.setChecked(false)
        }
        // An empty list skips this step. Otherwise the cast throws if a child of any other type
        // was added.
        if(layoutCustomList.children.count() > 0) {
            // The bottom entry of the list shows no divider
            (layoutCustomList.children.last() as SoundFileSettingsView).divider.visibility = View.GONE
        }
        // Refreshing the adhan group too keeps the two groups exclusive: choosing a custom sound
        // leaves every adhan view unchecked.
        updateAdhanSelection()
    }

    /**
     * The view model is added as a lifecycle observer before anything reads it. requireArguments
     * throws IllegalStateException when the fragment has no arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        val args = requireArguments()
        // From SDK 33 the type is read through the typed getter; older versions use the untyped
        // getSerializable with a safe cast.
        val serializable = if(Build.VERSION.SDK_INT >= 33) {
            BundleCompat.getSerializable(args, "TAG_MEDIA_SETTINGS_TYPE", MediaSettingsType::class.java)
        } else {
            args.getSerializable("TAG_MEDIA_SETTINGS_TYPE") as? MediaSettingsType
        }
        // Throws NullPointerException if TAG_MEDIA_SETTINGS_TYPE is missing or holds another type,
        // because both reads yield null in those cases.
        mediaSettingsType = serializable!! as MediaSettingsType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_alarm_media, container,false)

    /**
     * The menu items must be found here, before finishTransition calls updateViewVisibility, which
     * sets menuItemAdd and menuItemCopy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar_alarm_sound)
        toolbar.apply {
            setNavigationOnClickListener { findNavController().navigateUp() }
            menuItemAdd = menu.findItem(R.id.action_add)
            menuItemCopy = menu.findItem(R.id.action_copy)
            // The listener returns true for any item, so every menu click counts as handled.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Where the new sound comes from: a file, a ringtone or a notification sound.
                    R.id.action_add -> TablePopup(
                        requireContext(),
                        toolbar.findViewById(R.id.action_add),
                        listOf(getString(R.string.sound_file), getString(R.string.ringtone), getString(R.string.notification_sound)),
                        null,
                        themeColor
                    ).show(SettingsActionListener(this@FragmentAlarmSound, 4))
                    R.id.action_copy -> CopyAllDialogFragment().apply {
                        arguments = Bundle().apply {
                            // Throws if selectedDay holds no value when the copy action is chosen.
                            putSerializable("DialogFragmentCopyAll_COPY_DAY_OF_WEEK", this@FragmentAlarmSound.viewModel.selectedDay.value!!)
                            putSerializable("DialogFragmentCopyAll_COPY_PRAYER", this@FragmentAlarmSound.viewModel.getPrayer())
                            // The copy type follows mediaSettingsType, so the dialog copies either
                            // the alarm sound or the reminder sound.
                            putSerializable("DialogFragmentCopyAll_COPY_TYPE",
                                if (mediaSettingsType == MediaSettingsType.TYPE_ALARM) CopyType.SOUND else CopyType.REMINDER_SOUND)
                        }
                    }.show(childFragmentManager, "TAG_DIALOG_FRAGMENT_COPY")
                }
                true
            }
        }

        // Assigned before the views below are tinted. The add popup reads themeColor only when the
        // menu item is clicked.
        themeColor = viewModel.prayerMinutes
        cardViewCustom = view.findViewById(R.id.cardview_alarm_sound_custom)
        layoutCustomList = view.findViewById(R.id.layout_alarm_sound_custom_list)
        textViewVolumeHeader = view.findViewById(R.id.textview_alarm_sound_header_volume)
        textViewAdhanHeader = view.findViewById(R.id.textview_alarm_sound_header_adhan)
        textViewCustomHeader = view.findViewById(R.id.textview_alarm_sound_header_custom)
        settingsViewAdhanNasser = view.findViewById(R.id.settings_view_alarm_sound_nasser)
        settingsViewAdhanMishary = view.findViewById(R.id.settings_view_alarm_sound_mishary)
        settingsViewAdhanGhazi = view.findViewById(R.id.settings_view_alarm_sound_ghazi)
        settingsViewAdhanHamad = view.findViewById(R.id.settings_view_alarm_sound_hamad)
        settingsViewAdhanMalek = view.findViewById(R.id.settings_view_alarm_sound_malek)
        settingsViewAdhanSheikh = view.findViewById(R.id.settings_view_alarm_sound_sheikh)

        settingsViewEnabled = view.findViewById<SettingsViewWithToggle>(
            R.id.settings_view_alarm_sound_enabled
        ).apply {
            setSwitchColor(themeColor)
            setHighlightColor(themeColor)
            // The initial state comes from the same source as isSoundEnabled, and code 6 handles
            // later toggles.
            setChecked(isSoundEnabled())
            setSettingsCheckChangeListener(SoundSettingsListener(
                this@FragmentAlarmSound, 6
            ))
        }

        settingsViewVolumeDefault = view.findViewById<SettingsViewWithSwitch>(
            R.id.settings_view_alarm_sound_volume_default
        ).apply {
            setSwitchColor(themeColor)
            setChecked(isVolumeDefault())
            setSettingsCheckChangeListener(SoundSettingsListener(
                this@FragmentAlarmSound, 7
            ))
        }

        settingsViewVibrate = view.findViewById<SettingsViewWithSwitch>(
            R.id.settings_view_alarm_sound_vibrate
        ).apply {
            setChecked(when(mediaSettingsType) {
                MediaSettingsType.TYPE_ALARM -> viewModel.alarmSettings.vibrateEnabled
                MediaSettingsType.TYPE_REMINDER -> viewModel.alarmSettings.reminderVibrateEnabled
            })
            setSwitchColor(themeColor)
            // Vibrate can be changed only while the default volume is off. The slider follows the
            // same rule.
            isEnabled = !isVolumeDefault()
            setSettingsCheckChangeListener(SoundSettingsListener(
                this@FragmentAlarmSound, 8
            ))
        }

        settingsViewVolume = view.findViewById<SettingsViewWithSlider>(
            R.id.settings_view_alarm_sound_volume
        ).apply {
            setColor(themeColor)
            // The alarm type reads viewModel.volume and the reminder type reads
            // alarmSettings.reminderVolume. The value is converted to Float for the slider.
            setValue(when(mediaSettingsType) {
                MediaSettingsType.TYPE_ALARM -> viewModel.volume
                MediaSettingsType.TYPE_REMINDER -> viewModel.alarmSettings.reminderVolume
            }.toFloat())
            isEnabled = !isVolumeDefault()
            setSettingsSliderListener(SettingsActionListener(
                this@FragmentAlarmSound, 4
            ))
        }

        // Bound to this fragment's lifecycle, so results sent under PERMISSION_REQUEST by a child
        // fragment reach handler code 2 until the fragment is destroyed.
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST",
            this, SoundPickerResultHandler(this, 2)
        )

        // Both observers use viewLifecycleOwner, so they are dropped when the view is destroyed
        // and registered again on the next onViewCreated.
        viewModel.selectedSound.observe(viewLifecycleOwner, Observer(AlarmSoundCallback(this, 0)))
        viewModel.soundPicked.observe(viewLifecycleOwner, Observer(AlarmSoundCallback(this, 1)))
    }
}
