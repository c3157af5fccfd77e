/*
 * Builds the display settings screen, filling each row from the SettingsViewModel shared across
 * the display settings navigation graph. The rows are the theme radio buttons, the lockscreen and
 * 24-hour switches, and the date format, language, prayer list and color rows. Taps on the date
 * format, language, prayer list and color rows go through navigate to sibling screens in that
 * graph. Switch changes go to listener objects built from this fragment and an index. The
 * lockscreen switch and the permission dialog form a loop: handleLockscreenToggle shows the dialog
 * when notifications are not allowed, and a granted result sent back through the child fragment
 * manager calls it again to turn the switch on.
 */
package com.welredex.settings.display

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.BundleCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.alarm.SettingsActionListener
import app.animation.AnimatedFragment
import app.datastore.MultiCaseLambda
import app.datetime.formatDate
import app.datetime.formatTime
import app.geo.isAlive
import app.geo.setDebouncedClickListener
import app.model.Language
import app.navigation.NavControllerExt
import app.permission.PermissionChecker
import app.permission.PermissionDialogFragment
import app.permission.PermissionResult
import app.permission.PermissionStatus
import app.permission.PermissionType
import app.settings2.ActionListener
import app.settings.SettingsViewModel
import app.theme.ThemeMode
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsView
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import java.time.ZonedDateTime

class FragmentDisplaySettings : AnimatedFragment() {
    /**
     * Scoped to nav_graph_display_settings, so while that graph is on the back stack this screen
     * and its sub-screens read and write the same view model instance.
     */
    val viewModel: SettingsViewModel by navGraphViewModels(R.id.nav_graph_display_settings)

    /**
     * Every lateinit field here is assigned in onViewCreated, and reading one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var settingsView24Hour: SettingsViewWithSwitch
    lateinit var settingsViewLockscreen: SettingsViewWithSwitch
    lateinit var settingsLayoutColor: ConstraintLayout
    lateinit var settingsViewLanguage: SettingsView
    lateinit var settingsPrayerList: SettingsView
    lateinit var settingsLayoutTheme: ConstraintLayout
    lateinit var colorImageView1: ShapeableImageView
    lateinit var colorImageView2: ShapeableImageView
    lateinit var colorImageView3: ShapeableImageView
    lateinit var colorImageView4: ShapeableImageView
    lateinit var colorImageView5: ShapeableImageView
    lateinit var radioButtonLight: MaterialRadioButton
    lateinit var radioButtonDark: MaterialRadioButton
    lateinit var radioButtonDefault: MaterialRadioButton
    lateinit var textViewThemeLightLabel: AppCompatTextView
    lateinit var textViewThemeDarkLabel: AppCompatTextView
    lateinit var textViewThemeDefaultLabel: AppCompatTextView
    lateinit var settingsViewDateFormat: SettingsView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_display_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's back arrow pops this screen off the navigation stack instead of finishing
        // the activity.
        view.findViewById<Toolbar>(R.id.toolbar_display_settings)
            .setNavigationOnClickListener { findNavController().popBackStack() }

        settingsLayoutTheme = view.findViewById(R.id.settings_layout_theme)
        textViewThemeLightLabel = view.findViewById(R.id.textview_display_settings_light)
        textViewThemeDarkLabel = view.findViewById(R.id.textview_display_settings_dark)
        textViewThemeDefaultLabel = view.findViewById(R.id.textview_display_settings_default)
        radioButtonLight = view.findViewById(R.id.radiobutton_display_settings_light)
        // Each radio button saves its mode through the view model, then repaints all three buttons
        // and labels from the stored preference, so what is shown follows the saved value rather
        // than the click alone.
        radioButtonLight.setOnClickListener { viewModel.setTheme(ThemeMode.THEME_LIGHT); updateThemeSelection() }
        radioButtonDark = view.findViewById(R.id.radiobutton_display_settings_dark)
        radioButtonDark.setOnClickListener { viewModel.setTheme(ThemeMode.THEME_DARK); updateThemeSelection() }
        radioButtonDefault = view.findViewById(R.id.radiobutton_display_settings_default)
        radioButtonDefault.setOnClickListener { viewModel.setTheme(ThemeMode.THEME_SYSTEM); updateThemeSelection() }

        colorImageView1 = view.findViewById(R.id.imageview_settings_color_1)
        colorImageView2 = view.findViewById(R.id.imageview_settings_color_2)
        colorImageView3 = view.findViewById(R.id.imageview_settings_color_3)
        colorImageView4 = view.findViewById(R.id.imageview_settings_color_4)
        colorImageView5 = view.findViewById(R.id.imageview_settings_color_5)

        settingsViewLockscreen = view.findViewById(R.id.settings_view_display_lockscreen)
        // The switch is restored from the stored flag, which defaults to false when it was never
        // written, and the change listener is attached only afterwards.
        settingsViewLockscreen.setChecked(
            viewModel.analyticsRepository.preferences.getBoolean(
                "prefs_show_lockscreen_notification", false
            )
        )
        settingsViewLockscreen.setSettingsCheckChangeListener(SettingsActionListener(this, 0))

        settingsViewDateFormat = view.findViewById(R.id.settings_view_display_date_format)
        // Today's date is formatted once with the stored format and is not refreshed while this
        // view stays on screen.
        val currentDate: ZonedDateTime = ZonedDateTime.now()
        settingsViewDateFormat.setLabelText(currentDate.formatDate(viewModel.quoteRepository.dateFormat))
        settingsViewDateFormat.setSettingsClickListener(ActionListener { navigate(R.id.action_navigate_date_format) })

        settingsView24Hour = view.findViewById(R.id.settings_view_display_24_hour)
        // The same stored value sets both the switch and the sample-time label, so the two start
        // out matching.
        val is24Hour = viewModel.quoteRepository.is24HourFormat
        settingsView24Hour.setChecked(is24Hour)

        update24HourLabel(is24Hour)

        settingsView24Hour.setSettingsCheckChangeListener(SettingsActionListener(this, 1))

        settingsViewLanguage = view.findViewById(R.id.settings_view_display_language)
        val currentLanguage = viewModel.quoteRepository.language
        // Used as an expression with no else branch, so a new Language constant stops
        // compilation until it gets a label here. DEFAULT shows the generic default string, not a
        // language name.
        val languageLabel = when (currentLanguage) {
            Language.ARABIC -> requireContext().getString(R.string.language_ar)
            Language.ENGLISH -> requireContext().getString(R.string.language_en)
            Language.INDONESIAN -> requireContext().getString(R.string.language_in)
            Language.FRENCH -> requireContext().getString(R.string.language_fr)
            Language.CENTRAL_KURDISH -> requireContext().getString(R.string.language_ckb)
            Language.TURKISH -> requireContext().getString(R.string.language_tr)
            Language.GERMAN -> requireContext().getString(R.string.language_de)
            Language.RUSSIAN -> requireContext().getString(R.string.language_ru)
            Language.MALAY -> requireContext().getString(R.string.language_ms)
            Language.DEFAULT -> requireContext().getString(R.string.default_value)
        }
        settingsViewLanguage.setLabelText(languageLabel)
        settingsViewLanguage.setSettingsClickListener(ActionListener { navigate(R.id.action_navigate_language) })

        settingsPrayerList = view.findViewById(R.id.settings_view_prayer_list)
        settingsPrayerList.setSettingsClickListener(ActionListener { navigate(R.id.action_navigate_prayer_list) })

        settingsLayoutColor = view.findViewById(R.id.settings_layout_color)
        // This row uses the debounced click listener with 500L, while the date format, language
        // and prayer list rows use ActionListener.
        settingsLayoutColor.setDebouncedClickListener(500L) { navigate(R.id.action_navigate_color_settings) }

        // The listener is registered on the child fragment manager under PERMISSION_REQUEST, the
        // same manager the permission dialog is shown on, and it is bound to this fragment's
        // lifecycle.
        childFragmentManager.setFragmentResultListener(
            "PERMISSION_REQUEST", this
        ) { _, bundle ->
            // A granted notification permission turns the lockscreen notification on.
            val result = BundleCompat.getParcelable(bundle, "PERMISSION_REQUEST_RESULT", PermissionResult::class.java)
            // A null result, another permission type or a non-granted status does nothing, so the
            // switch stays off as handleLockscreenToggle left it.
            if (result?.permissionType == PermissionType.PERMISSION_NOTIFICATION && result.result == PermissionStatus.PERMISSION_GRANTED) {
                handleLockscreenToggle()
            }
        }

        // The observer is tied to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and registered again on each onViewCreated.
        viewModel.themeLiveData.observe(viewLifecycleOwner, MultiCaseLambda(this, 11)::invoke)
    }

    /**
     * Enables the lockscreen notification only when notifications are allowed. If they are not,
     * and the activity passes isAlive, it forces the switch off and shows the notification
     * permission dialog. A grant comes back through the PERMISSION_REQUEST listener, which calls
     * this method again, and the enabled branch is then taken. If the activity fails isAlive,
     * nothing is changed, not even the switch.
     */
    fun handleLockscreenToggle() {
        // localeRepository must implement PermissionChecker; otherwise this cast throws
        // ClassCastException.
        val permissionChecker = viewModel.localeRepository as PermissionChecker
        if (!permissionChecker.areNotificationsAllowed()) {
            if (isAlive(activity)) {
                settingsViewLockscreen.setChecked(false)
                val permissionDialogFragment = PermissionDialogFragment()
                val args = Bundle()

                args.putSerializable("PERMISSION_TYPE", PermissionType.PERMISSION_NOTIFICATION)
                permissionDialogFragment.arguments = args
                permissionDialogFragment.show(
                    childFragmentManager,
                    "PERMISSION_DIALOG_FRAGMENT"
                )
            } else return
        } else {
            // Both the switch and the stored setting are set to true here; this method writes no
            // stored value in the denied path.
            settingsViewLockscreen.setChecked(true)
            viewModel.analyticsRepository.setNotificationEnabled(true)
        }
    }

    /**
     * Makes every settings row visible; it relies on onViewCreated having already assigned these
     * lateinit fields.
     */
    override fun finishTransition() {
        settingsViewLockscreen.visibility = View.VISIBLE
        settingsPrayerList.visibility = View.VISIBLE
        settingsLayoutColor.visibility = View.VISIBLE
        settingsLayoutTheme.visibility = View.VISIBLE
        settingsViewLanguage.visibility = View.VISIBLE
        settingsViewDateFormat.visibility = View.VISIBLE
        settingsView24Hour.visibility = View.VISIBLE
    }

    /** Opens a screen of the display graph while this screen is still the one shown. */
    private fun navigate(action: Int) =
        NavControllerExt.navigateSafely(findNavController(), R.id.nav_fragment_display_settings, action, null)

    /**
     * Builds a sample time of today at 13:00 in the system default zone, with seconds and nanos
     * left as now() returned them, and shows it formatted in the requested mode.
     */
    fun update24HourLabel(is24Hour: Boolean) {
        // 13:00 shows the difference between the 12- and 24-hour formats
        val currentTime = ZonedDateTime.now().withHour(13).withMinute(0)
        settingsView24Hour.setLabelText(currentTime.formatTime(is24Hour))
    }

    /**
     * Repaints the theme choice from the saved PREF_THEME string, not from the live data value.
     * The selected button is checked and tinted, and its label colored, with colors[2]. The other
     * two buttons are unchecked and gray, and their labels are gray. With no stored value the
     * fallback is THEME_DARK, so the dark button is selected.
     */
    fun updateThemeSelection() {
        // Index 2 of the repository colors is the highlight tint, the same index the prayer list
        // screen uses for its switches.
        val primaryColor = viewModel.prayerRepository.colors[2]
        val defaultColor =
            ColorStateList.valueOf(Color.GRAY)

        val themeMode =
            viewModel.prayerRepository.preferences.getString(
                "PREF_THEME",
                ThemeMode.THEME_DARK.name
            )!!

        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // ThemeMode constant.
        when (ThemeMode.valueOf(themeMode)) {
            ThemeMode.THEME_SYSTEM -> {
                radioButtonDark.buttonTintList = defaultColor
                radioButtonLight.buttonTintList = defaultColor
                radioButtonDefault.buttonTintList = ColorStateList.valueOf(primaryColor)

                radioButtonDark.isChecked = false
                radioButtonLight.isChecked = false
                radioButtonDefault.isChecked = true
                textViewThemeLightLabel.setTextColor(Color.GRAY)
                textViewThemeDarkLabel.setTextColor(Color.GRAY)
                textViewThemeDefaultLabel.setTextColor(primaryColor)
            }

            ThemeMode.THEME_LIGHT -> {
                radioButtonDark.buttonTintList = defaultColor
                radioButtonLight.buttonTintList = ColorStateList.valueOf(primaryColor)
                radioButtonDefault.buttonTintList = defaultColor
                radioButtonDark.isChecked = false
                radioButtonLight.isChecked = true
                radioButtonDefault.isChecked = false
                textViewThemeDarkLabel.setTextColor(Color.GRAY)
                textViewThemeLightLabel.setTextColor(primaryColor)
                textViewThemeDefaultLabel.setTextColor(Color.GRAY)
            }

            ThemeMode.THEME_DARK -> {
                radioButtonDark.buttonTintList =
                    ColorStateList.valueOf(primaryColor)
                radioButtonLight.buttonTintList = defaultColor
                radioButtonDefault.buttonTintList = defaultColor
                radioButtonDark.isChecked = true
                radioButtonLight.isChecked = false
                radioButtonDefault.isChecked = false
                textViewThemeDarkLabel.setTextColor(primaryColor)
                textViewThemeLightLabel.setTextColor(Color.GRAY)
                textViewThemeDefaultLabel.setTextColor(Color.GRAY)
            }

            else -> {}
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
