/*
 * Lets the user choose the sound and volume for one alarm: seven built-in radio rows, a list of
 * custom sound files read from a storage folder, a default-volume switch and a volume slider.
 * onCreate hands three serialized arguments to the view model, onViewCreated binds the views,
 * toolbar and volume controls, and setupViews fills the custom list and wires the radio rows. User
 * changes go to the view model by view id, and its LiveData drives refreshCustomSelection and
 * updateAdhanSelection to redraw which row is checked. setupViews reads lateinit views, so
 * onViewCreated must have assigned them first.
 */
package com.welredex.settings.alarms

import alarmmedia.AlarmMediaViewModel
import alarmmedia.MediaSettingsType
import alarmmedia.Prayer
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.viewModels
import base.BaseSettingsFragment
import com.welredex.settings.R
import com.welredex.settings.settingsview.SettingsViewWithRadioButton
import com.welredex.settings.settingsview.SettingsViewWithSlider
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import customsound.SettingsViewCustomSoundFile
import java.io.File
import model.AdhanSoundSource
import model.AlarmDaysOfWeek
import model.AlarmPrayerSettings

class FragmentAlarmMedia: BaseSettingsFragment() {

    /**
     * These lateinit views are assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textViewCustomHeader: AppCompatTextView
    lateinit var settingsViewVolume: SettingsViewWithSlider
    lateinit var settingsViewVolumeDefault: SettingsViewWithSwitch
    lateinit var settingsViewAdhanNasser: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanMishary: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanGhazi: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanHamad: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanMalek: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanSheikh: SettingsViewWithRadioButton
    lateinit var settingsViewAdhanTarek: SettingsViewWithRadioButton
    lateinit var layoutCustomList: LinearLayoutCompat
    lateinit var menuItemAdd: MenuItem
    lateinit var menuItemCopy: MenuItem

    /**
     * Created lazily on first access and scoped to this fragment, so onCreate, the listeners and
     * the observers share one instance.
     */
    val viewModel: AlarmMediaViewModel by viewModels()

    /**
     * Stays Color.GRAY until onViewCreated replaces it; createCustomSoundView reads it for each
     * row, so rows built before that assignment keep gray.
     */
    var buttonColor = Color.GRAY
    /**
     * Built once and shared by every custom sound row as its listener.
     */
    val listener = Prayer(this)

    /**
     * Registered during construction, before the fragment is created, as the Activity Result API
     * requires.
     */
    val pickSoundLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ -> }

    val secondLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ -> }

    /**
     * Tries the media-store audio picker first; if that launch throws, for example when no app
     * handles ACTION_PICK for this URI, it falls back to a generic content request limited to the
     * audio MIME type.
     */
    fun launchPicker() {
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
            pickSoundLauncher.launch(intent)
        } catch (e: Exception) {
            val fallbackIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "audio/*" }
            pickSoundLauncher.launch(fallbackIntent)
        }
    }

    /**
     * soundTag keeps the whole pair so refreshCustomSelection can later match this row against the
     * stored custom sound by its file name.
     */
    fun createCustomSoundView(pair: Pair<String, Uri>): SettingsViewCustomSoundFile {
        return SettingsViewCustomSoundFile(requireContext()).apply {
            setTitleText(pair.first)
            setButtonColor(buttonColor)
            soundTag = pair
            setListener(listener)
        }
    }

 override fun setupViews() {
     val ctx = viewModel.application().applicationContext
     // Device-protected storage can be read before the user unlocks the device, so the folder is
     // listable at any time the app runs.
     val dir = File(ctx.createDeviceProtectedStorageContext().filesDir, "custom_sound_files")
     val sounds: MutableList<Pair<String, Uri>> = mutableListOf<Pair<String, Uri>>()
     // listFiles returns null when the folder is missing or unreadable, leaving the list empty;
     // file names become row titles in whatever order the file system returns.
     dir.listFiles()?.forEach { file -> sounds.add(file.name to Uri.fromFile(file)) }
     // Each view is inserted at the top, so the first one added ends up at the bottom.
     sounds.reversed().forEachIndexed { i, it ->
         val soundView = createCustomSoundView(it)
         // For files a, b, c the loop adds c first with its divider hidden, then b and a each at
         // index 0, giving a, b, c top to bottom with only the bottom row lacking a divider.
         if(i==0) { soundView.divider.visibility = View.GONE }
         layoutCustomList.addView(soundView, 0)
         // A row starts checked only when the stored source is CUSTOM and customSoundUri() equals
         // this file name.
         if (viewModel.soundSource() == AdhanSoundSource.CUSTOM && viewModel.customSoundUri() == it.first) { soundView.isChecked = true }
     }
     // Runs after the loop so the header and list show only if at least one file was found.
     updateCustomListVisibility()
     // The view model receives the view's current isChecked.
     settingsViewAdhanNasser.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanNasser.id, settingsViewAdhanNasser.isChecked) }
     // Clicks pass only the view id; the check listener above also passes the new state.
     settingsViewAdhanNasser.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanNasser.id) }
     settingsViewAdhanMishary.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanMishary.id, settingsViewAdhanMishary.isChecked) }
     settingsViewAdhanMishary.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanMishary.id) }
     settingsViewAdhanGhazi.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanGhazi.id, settingsViewAdhanGhazi.isChecked) }
     settingsViewAdhanGhazi.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanGhazi.id) }
     settingsViewAdhanHamad.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanHamad.id, settingsViewAdhanHamad.isChecked) }
     settingsViewAdhanHamad.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanHamad.id) }
     settingsViewAdhanMalek.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanMalek.id, settingsViewAdhanMalek.isChecked) }
     settingsViewAdhanMalek.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanMalek.id) }
     settingsViewAdhanSheikh.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanSheikh.id, settingsViewAdhanSheikh.isChecked) }
     settingsViewAdhanSheikh.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanSheikh.id) }
     settingsViewAdhanTarek.setSettingsCheckChangedListener { viewModel.onSettingsCheckedChanged(settingsViewAdhanTarek.id, settingsViewAdhanTarek.isChecked) }
     settingsViewAdhanTarek.setSettingsClickListener { viewModel.onSettingsClick(settingsViewAdhanTarek.id) }
     // Syncs the built-in rows with the stored selection once their listeners are in place.
     updateAdhanSelection()
  }

    /**
     * Header and list are shown or hidden together, keyed on whether the list has any rows.
     */
    fun updateCustomListVisibility() {
        if (layoutCustomList.children.count() > 0) {
            layoutCustomList.visibility = View.VISIBLE
            textViewCustomHeader.visibility = View.VISIBLE
        } else {
            layoutCustomList.visibility = View.GONE
            textViewCustomHeader.visibility = View.GONE
        }
    }

    /**
     * Clears all seven rows first so at most one ends up checked; a CUSTOM source leaves them all
     * clear because the selection then lives in the custom list.
     */
    fun updateAdhanSelection() {
        settingsViewAdhanNasser.isChecked = false
        settingsViewAdhanMishary.isChecked = false
        settingsViewAdhanGhazi.isChecked = false
        settingsViewAdhanHamad.isChecked = false
        settingsViewAdhanMalek.isChecked = false
        settingsViewAdhanSheikh.isChecked = false
        settingsViewAdhanTarek.isChecked = false
        if (viewModel.soundSource() == AdhanSoundSource.CUSTOM) {
            return
        }
        // Ordinals follow their own order, not field order: 1 checks settingsViewAdhanGhazi and 3
        // settingsViewAdhanMishary, and any ordinal outside 0..6 leaves every row unchecked.
        when (viewModel.prayerSound().ordinal) {
            0 -> settingsViewAdhanNasser.isChecked = true
            1 -> settingsViewAdhanGhazi.isChecked = true
            2 -> settingsViewAdhanHamad.isChecked = true
            3 -> settingsViewAdhanMishary.isChecked = true
            4 -> settingsViewAdhanMalek.isChecked = true
            5 -> settingsViewAdhanSheikh.isChecked = true
            6 -> settingsViewAdhanTarek.isChecked = true
            else -> { }
        }
    }

    fun refreshCustomSelection() {
        // The cast relies on layoutCustomList holding only SettingsViewCustomSoundFile rows, as
        // setupViews builds it; any other child throws ClassCastException.
        layoutCustomList.children.map { it as SettingsViewCustomSoundFile }.toList().forEach {
            // Each row is unchecked unless the source is CUSTOM and its file name equals
            // customSoundUri(), so every row that does not match is cleared.
            if (viewModel.soundSource() == AdhanSoundSource.CUSTOM && viewModel.customSoundUri() == it.soundTag.first) {
                it.isChecked = true
            } else {
                it.isChecked = false
            }
        }
        // Hides the top row's divider; the guard is needed because first() throws on an empty
        // list.
        if (layoutCustomList.children.count() > 0){
            (layoutCustomList.children.first() as SettingsViewCustomSoundFile).divider.visibility = View.GONE
        }
        // Also resyncs the built-in rows, so one call updates both groups after the source
        // changes.
        updateAdhanSelection()
    }

    /**
     * The suppression covers the untyped getSerializable used below API 33; requireArguments
     * throws if no arguments were set, and each !! throws if a key is missing or holds another
     * type.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(viewModel)
        // Runs before any view exists, so the view model already holds this alarm's settings when
        // onViewCreated reads volumeDefault and volume.
        viewModel.initialize(
         (if (Build.VERSION.SDK_INT >= 33) requireArguments().getSerializable("TAG_ALARM_SETTINGS_PRAYER", AlarmPrayerSettings::class.java) else requireArguments().getSerializable("TAG_ALARM_SETTINGS_PRAYER") as? AlarmPrayerSettings)!!,
         (if (Build.VERSION.SDK_INT >= 33) requireArguments().getSerializable("TAG_ALARM_SETTINGS_DOW", AlarmDaysOfWeek::class.java) else requireArguments().getSerializable("TAG_ALARM_SETTINGS_DOW") as? AlarmDaysOfWeek)!!,
         (if (Build.VERSION.SDK_INT >= 33) requireArguments().getSerializable("TAG_MEDIA_SETTINGS_TYPE", MediaSettingsType::class.java) else requireArguments().getSerializable("TAG_MEDIA_SETTINGS_TYPE") as? MediaSettingsType)!!,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarm_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // Back navigation pops the activity's back stack, not this fragment's child stack.
        toolbar.setNavigationOnClickListener { requireActivity().supportFragmentManager.popBackStack() }
        menuItemAdd = toolbar.menu.findItem(R.id.primaryAction)
        menuItemCopy = toolbar.menu.findItem(R.id.tertiaryAction)
        menuItemAdd.isVisible = true
        menuItemCopy.isVisible = true
        // The add action opens the sound picker; returning true marks an item as handled, and
        // false passes other items on.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.primaryAction -> {
                    launchPicker()
                    true
                }
                R.id.tertiaryAction -> {
                    true
                }
                else -> false
            }
        }

        layoutCustomList = view.findViewById(R.id.layoutCustomList)
        val textViewAdhanHeader = view.findViewById<AppCompatTextView>(R.id.textViewAdhanHeader)
        textViewCustomHeader = view.findViewById<AppCompatTextView>(R.id.textViewCustomHeader)
        settingsViewAdhanNasser = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanNasser)
        settingsViewAdhanMishary = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanMishary)
        settingsViewAdhanGhazi = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanGhazi)
        settingsViewAdhanHamad = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanHamad)
        settingsViewAdhanMalek = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanMalek)
        settingsViewAdhanSheikh = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanSheikh)
        settingsViewAdhanTarek = view.findViewById<SettingsViewWithRadioButton>(R.id.settingsViewAdhanTarek)
        settingsViewVolumeDefault = view.findViewById(R.id.settingsViewVolumeDefault)
        settingsViewVolume = view.findViewById(R.id.settingsViewVolume)

        val state = viewModel.volumeDefault()
        settingsViewVolumeDefault.setSwitchChecked(state)
        // A true default-volume state disables the slider, so it shows the stored value without
        // accepting changes.
        settingsViewVolume.isEnabled = !state
        settingsViewVolumeDefault.setSettingsCheckChangeListener { viewModel.onSettingsDefaultVolumeChanged(settingsViewVolumeDefault.id, settingsViewVolumeDefault.isChecked) }
        settingsViewVolume.value = viewModel.volume()
        settingsViewVolume.setSettingsSliderListener { value -> viewModel.onSettingsSliderTouchUp(settingsViewVolume.id, value) }

        // Set before tinting so the switch, slider and seven radio rows share one color, and
        // custom rows created afterward use it too.
        buttonColor = viewModel.colors[3]
        settingsViewVolumeDefault.setSwitchColor(buttonColor)
        settingsViewVolume.setColor(buttonColor)
        settingsViewAdhanNasser.setButtonColor( buttonColor )
        settingsViewAdhanMishary.setButtonColor( buttonColor )
        settingsViewAdhanGhazi.setButtonColor( buttonColor )
        settingsViewAdhanHamad.setButtonColor( buttonColor )
        settingsViewAdhanMalek.setButtonColor( buttonColor )
        settingsViewAdhanSheikh.setButtonColor( buttonColor )
        settingsViewAdhanTarek.setButtonColor( buttonColor )

        // A result posted under PERMISSION_REQUEST by a child fragment reopens the picker; its
        // bundle is not read.
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this) { _, _ ->
            launchPicker()
        }

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and do not pile up when onViewCreated runs again.
        viewModel.soundSourceLiveData.observe(viewLifecycleOwner, {
            refreshCustomSelection()
        })
        viewModel.volumeLiveData.observe(viewLifecycleOwner, {
            updateAdhanSelection()
        })
    }
}
