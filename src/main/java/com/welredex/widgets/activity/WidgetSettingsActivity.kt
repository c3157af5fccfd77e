/*
 * Configuration screen for one app widget. It takes the widget id from the launching intent, reads
 * that widget's layout from AppWidgetManager into the shared WidgetSettingsViewModel, and then
 * builds the controls and a preview fragment for that layout. The first time an id is configured,
 * it writes layout-specific defaults and a text size index derived from the widget's measured
 * size, then marks the id as initialised in preferences. The switches, sliders and radio buttons
 * read their starting state from the view model's widgetRepository and send changes back through
 * view-model setters, while updateEvents carries the colour list that retints the controls.
 * onCreate must finish the id and layout lookup before initialiseViews, the preview and the
 * observer run, because all three depend on viewModel.widgetId and viewModel.selectedColor.
 */
package com.welredex.widgets.activity

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import com.welredex.islamprayertime.R
import com.welredex.widgets.providers.WidgetProviderEight
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.providers.WidgetProviderOne
import com.welredex.widgets.providers.WidgetProviderSeven
import com.welredex.widgets.providers.WidgetProviderSix
import com.welredex.widgets.providers.WidgetProviderThree
import com.welredex.widgets.providers.WidgetProviderTwo
import base.BaseActivity
import app.permission.PermissionDialogFragment
import app.permission.PermissionType
import androidx.activity.viewModels
import org.koin.core.component.KoinComponent
import app.theme.ThemeMode
import reporting.ErrorReporter
import sizing.getWidgetSize
import app.widget.scheduler.UpdateSource
import utils.shouldRequestAlarmPermission
import widget.WidgetSettingsViewModel
import widget2.WidgetEightFragment
import widget2.WidgetFiveFragment
import widget2.WidgetFourFragment
import widget2.WidgetOneFragment
import widget2.WidgetSevenFragment
import widget2.WidgetSixFragment
import widget2.WidgetThreeFragment
import widget2.WidgetTwoFragment
import widget.WidgetClickListener
import widget.WidgetSettingsCallback

/**
 * Every control is a lateinit field, so none may be touched before initialiseViews assigns it. The
 * view model comes from viewModels(), so it survives recreation such as rotation and keeps
 * widgetId and selectedColor across it.
 */
class WidgetSettingsActivity : BaseActivity(), KoinComponent {

    lateinit var cardViewColor: MaterialCardView
    lateinit var cardViewPrayerType: MaterialCardView
    lateinit var cardViewChronometer: MaterialCardView
    lateinit var cardViewClock: MaterialCardView
    lateinit var cardViewLocation: MaterialCardView
    lateinit var cardViewTimeZone: MaterialCardView
    lateinit var cardViewIcon: MaterialCardView
    lateinit var cardViewHijri: MaterialCardView
    lateinit var cardViewGregorian: MaterialCardView

    lateinit var sliderBackgroundOpacity: Slider
    lateinit var sliderTextSize: Slider

    lateinit var switchShowHijriDate: MaterialSwitch
    lateinit var switchShowGregorianDate: MaterialSwitch
    lateinit var switchShowChronometer: MaterialSwitch
    lateinit var switchShowClock: MaterialSwitch
    lateinit var switchShowLocation: MaterialSwitch
    lateinit var switchShowTimeZone: MaterialSwitch
    lateinit var switchShowIcon: MaterialSwitch

    lateinit var textViewShowChronometerEnabled: AppCompatTextView
    lateinit var textViewShowIconEnabled: AppCompatTextView
    lateinit var textViewShowClockEnabled: AppCompatTextView
    lateinit var textViewShowLocationEnabled: AppCompatTextView
    lateinit var textViewShowTimeZoneEnabled: AppCompatTextView
    lateinit var textViewShowHijriEnabled: AppCompatTextView
    lateinit var textViewShowGregorianEnabled: AppCompatTextView

    lateinit var radioButtonCurrentPrayer: RadioButton
    lateinit var radioButtonNextPrayer: RadioButton

    lateinit var radioButtonDateFormatFull: RadioButton
    lateinit var radioButtonDateFormatLong: RadioButton
    lateinit var radioButtonDateFormatMedium: RadioButton
    lateinit var radioButtonDateFormatShort: RadioButton
    lateinit var textViewFormatTitle: AppCompatTextView
    lateinit var gridLayoutFormat: GridLayout

    lateinit var buttonThemeDark: MaterialButton
    lateinit var buttonThemeLight: MaterialButton
    lateinit var buttonThemeDefault: MaterialButton

    lateinit var imageViewSave: AppCompatImageView

    /**
     * Plain background for unselected theme buttons. It stays 0 until initialiseViews loads it
     * from resources, so updateThemeButtons must not run before that.
     */
    var backgroundColor: Int = 0
    /**
     * Icon tints for the theme buttons: the default list goes on unselected buttons and the white
     * list on the highlighted one. Both are assigned in initialiseViews.
     */
    lateinit var colorStateListDefault: ColorStateList
    lateinit var colorStateListWhite: ColorStateList

    val viewModel: WidgetSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_settings)

        // A missing extra, or an intent with no extras at all, yields 0. AppWidgetManager uses 0
        // as its invalid id, and the branch below treats it as a failure.
        val widgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
        // Assigned exactly once on every branch below. The single check afterwards then decides
        // whether the screen is built at all.
        val initialised: Boolean
        if (widgetId == 0) {
            initialised = false
        } else if (widgetId == viewModel.widgetId) {
            initialised = true
        } else {
            // The new id is stored before the lookup, so the repository calls below and all later
            // code read settings for this widget.
            viewModel.widgetId = widgetId
            val manager = viewModel.appWidgetManager
            // getAppWidgetInfo returns null when the id is not bound to a provider; that case ends
            // in the failure path.
            val appWidgetInfo = manager.getAppWidgetInfo(widgetId)
            if (appWidgetInfo == null) {
                initialised = false
            } else {
                // selectedColor holds the provider's declared layout resource id. The rest of the
                // activity branches on it to choose defaults, the preview fragment, the provider
                // class and which cards stay visible.
                viewModel.selectedColor = appWidgetInfo.initialLayout
                val repository = viewModel.widgetRepository
                // Seeds updateEvents with the colour list for the stored text colour index.
                // updateThemeButtons reads element 2 of this list with !!, so the list must be set
                // before that method runs; on the recreation branch the view model still holds it.
                viewModel.updateEvents.value = viewModel.colorPalette.getColors(repository.getTextColorIndex(viewModel.widgetId))
                val preferences = repository.prefs
                // Layout specific defaults are applied only the first time a widget is configured
                if (!preferences.getBoolean("PREFS_WIDGET_INITIALIZED${viewModel.widgetId}", false)) {
                    val context = viewModel.getApplication<Application>().applicationContext
                    // getWidgetSize returns a pair. widget_one sizes its text from first, and
                    // every other layout sizes it from second.
                    val widgetSize = getWidgetSize(viewModel.widgetId, manager, context)
                    val textSizeIndex = when (viewModel.selectedColor) {
                        R.layout.widget_one -> {
                            // widget_one has only two thresholds, so it never gets index 0: 80
                            // gives 2, 120 gives 3, and a size of 0 falls under 75 and gives 1.
                            val size = widgetSize.first.toInt()
                            when {
                                size < 75 -> 1
                                size < 95 -> 2
                                else -> 3
                            }
                        }
                        R.layout.widget_two -> {
                            viewModel.setShowChronometer(true)
                            viewModel.setShowGregorianDate(false)
                            viewModel.setDateFormat(1)
                            // Worked example: a second value of 100 against 90, 100 and 125 is not
                            // below 100 but is below 125, so the index is 2.
                            getTextSizeIndex(widgetSize.second.toInt(), 90, 100, 125)
                        }
                        R.layout.widget_three -> {
                            viewModel.setDateFormat(1)
                            getTextSizeIndex(widgetSize.second.toInt(), 200, 230, 275)
                        }
                        R.layout.widget_four -> {
                            viewModel.setShowIcon(true)
                            viewModel.setShowChronometer(true)
                            viewModel.setShowGregorianDate(true)
                            viewModel.setDateFormat(0)
                            getTextSizeIndex(widgetSize.second.toInt(), 90, 110, 140)
                        }
                        R.layout.widget_five -> {
                            viewModel.setShowIcon(true)
                            viewModel.setShowGregorianDate(false)
                            viewModel.setShowHijriDate(false)
                            viewModel.setDateFormat(2)
                            getTextSizeIndex(widgetSize.second.toInt(), 220, 240, 275)
                        }
                        R.layout.widget_six -> {
                            // Same date format and thresholds as four, seven and eight; the icon
                            // is the only default that differs.
                            viewModel.setShowIcon(false)
                            viewModel.setShowChronometer(true)
                            viewModel.setShowGregorianDate(true)
                            viewModel.setDateFormat(0)
                            getTextSizeIndex(widgetSize.second.toInt(), 90, 110, 140)
                        }
                        R.layout.widget_seven -> {
                            viewModel.setShowIcon(true)
                            viewModel.setShowChronometer(true)
                            viewModel.setShowGregorianDate(true)
                            viewModel.setDateFormat(0)
                            getTextSizeIndex(widgetSize.second.toInt(), 90, 110, 140)
                        }
                        R.layout.widget_eight -> {
                            viewModel.setShowIcon(true)
                            viewModel.setShowChronometer(true)
                            viewModel.setShowGregorianDate(true)
                            viewModel.setDateFormat(0)
                            getTextSizeIndex(widgetSize.second.toInt(), 90, 110, 140)
                        }
                        else -> throw RuntimeException("Unknown widget layout resource")
                    }
                    // Written to the repository before initialiseViews reads it back, so
                    // sliderTextSize starts on the derived index.
                    repository.setTextSizeIndex(viewModel.widgetId, textSizeIndex)
                    // commit writes synchronously, so the flag is stored before the screen is
                    // built. Any later opening of this id skips the whole block and keeps the
                    // user's own choices.
                    preferences.edit().putBoolean("PREFS_WIDGET_INITIALIZED${viewModel.widgetId}", true).commit()
                }
                initialised = true
            }
        }

        // Failure path: the error is reported, a toast is shown and the activity finishes before
        // any view is set up. No result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (!initialised) {
            ErrorReporter.getInstance().recordException(Exception("Failed to initialize appWidgetInfo"))
            Toast.makeText(this, getString(R.string.error_try_again), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Assigns every lateinit control and the tint colours, so any code that touches a control
        // must stay below this call.
        initialiseViews()

        supportFragmentManager.also { fragmentManager ->
            if (fragmentManager.findFragmentByTag("TAG_PREVIEW_FRAGMENT") == null) {
                fragmentManager.commit {
                    // Each preview receives the widget id as its WIDGET_ID argument. An unknown
                    // layout throws here and the activity crashes.
                    val fragment: Fragment = when (viewModel.selectedColor) {
                        R.layout.widget_one -> WidgetOneFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_two -> WidgetTwoFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_three -> WidgetThreeFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_four -> WidgetFourFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_five -> WidgetFiveFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_six -> WidgetSixFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_seven -> WidgetSevenFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        R.layout.widget_eight -> WidgetEightFragment().also { it.arguments = bundleOf("WIDGET_ID" to viewModel.widgetId) }
                        else -> throw Exception("unknown widget layout resource")
                    }
                    // Placed into the container from activity_widget_settings under the tag that
                    // the check above looks for.
                    add(R.id.container_widget_preview, fragment, "TAG_PREVIEW_FRAGMENT")
                }
            }
        }

        // Registered after initialiseViews because the tinting uses the colours and controls set
        // up there. LiveData delivers the current value once the activity starts, so the sliders,
        // radio buttons, switches and theme buttons are tinted at least once.
        viewModel.updateEvents.observe(this) {
            WidgetSettingsCallback(this, 0).invoke(it)
        }

        // RESULT_OK, carrying the widget id, is reported only once alarms can be scheduled, either
        // right away or after the permission dialog returns.
        if (viewModel.updater.canScheduleAlarms()) {
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, viewModel.widgetId))
        } else if (shouldRequestAlarmPermission()) {
            // The dialog learns which permission to ask for from the serialized PERMISSION_TYPE
            // argument.
            val permissionType = PermissionType.PERMISSION_ALARM
            val permissionDialog = PermissionDialogFragment()
            permissionDialog.arguments = Bundle().apply { putSerializable("PERMISSION_TYPE", permissionType) }
            permissionDialog.show(supportFragmentManager, "PERMISSION_DIALOG_FRAGMENT")
            // Tied to this activity's lifecycle, so the result is delivered only while the
            // activity is at least started, and the listener is removed when it is destroyed. The
            // result bundle is ignored; canScheduleAlarms is checked again instead.
            supportFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this) { _, _ ->
                if (viewModel.updater.canScheduleAlarms()) {
                    setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, viewModel.widgetId))
                }
            }
        }
    }

    // Maps a widget dimension to a text size index from 0 (smallest) to 3 (largest); a size of 0 gives the default
    private fun getTextSizeIndex(size: Int, small: Int, medium: Int, large: Int): Int = when {
        // Zero is tested first because it would otherwise fall below small and give 0. The
        // thresholds are exclusive upper bounds: with 90, 110 and 140, a size of 89 gives 0, 110
        // gives 2, and 140 or more gives 3.
        size == 0 -> 1
        size < small -> 0
        size < medium -> 1
        size < large -> 2
        else -> 3
    }

    /**
     * Pushes the current settings out to the widget. It first sends a package-limited broadcast
     * with the custom action and this widget id, then an explicit ACTION_APPWIDGET_UPDATE to the
     * provider class that matches the layout.
     */
    fun sendWidgetUpdate() {
        // Uses the same eight layouts as the preview mapping in onCreate. An unknown layout throws
        // before either broadcast is sent.
        val widgetProviderClass = when (viewModel.selectedColor) {
            R.layout.widget_one -> WidgetProviderOne::class.java
            R.layout.widget_two -> WidgetProviderTwo::class.java
            R.layout.widget_three -> WidgetProviderThree::class.java
            R.layout.widget_four -> WidgetProviderFour::class.java
            R.layout.widget_five -> WidgetProviderFive::class.java
            R.layout.widget_six -> WidgetProviderSix::class.java
            R.layout.widget_seven -> WidgetProviderSeven::class.java
            R.layout.widget_eight -> WidgetProviderEight::class.java
            else -> throw RuntimeException("Unknown widget layout resource")
        }

        applicationContext.sendBroadcast(Intent().apply {
            action = "widgets_ACTION_WIDGET_UPDATED"
            // setPackage limits delivery to receivers inside this app.
            setPackage(packageName)
            putExtra("widgets_EXTRA_APP_WIDGET_ID", viewModel.widgetId)
        })

        // The intent names the provider class, so only that provider receives the update, and the
        // id array holds just this one widget.
        applicationContext.sendBroadcast(Intent(this, widgetProviderClass).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setPackage(packageName)
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(viewModel.widgetId))
            // The update source is sent as an ordinal, so the receiver must decode it with the
            // same enum order. Reordering the UpdateSource entries changes what the number means.
            putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
        })
    }

    /**
     * Enables or disables all four date format buttons together and dims the title and grid, with
     * the title dimmed more than the grid (0.35 against 0.5 alpha). initialiseViews calls it with
     * the Gregorian switch state, both at start and on every toggle.
     */
    fun setDateFormatEnabled(enabled: Boolean) {
        radioButtonDateFormatLong.isEnabled = enabled
        radioButtonDateFormatMedium.isEnabled = enabled
        radioButtonDateFormatFull.isEnabled = enabled
        radioButtonDateFormatShort.isEnabled = enabled
        textViewFormatTitle.alpha = if (enabled) 1f else 0.35f
        gridLayoutFormat.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Highlights the stored theme. All three buttons are first reset to the plain background and
     * the default tint, so the previous highlight is cleared. The button matching getThemeStyle
     * then gets colour 2 of the current updateEvents list and the white tint. The !! throws if
     * updateEvents has no value yet.
     */
    fun updateThemeButtons() {
        val color = viewModel.updateEvents.value!![2]

        buttonThemeDark.setBackgroundColor(backgroundColor)
        buttonThemeLight.setBackgroundColor(backgroundColor)
        buttonThemeDefault.setBackgroundColor(backgroundColor)
        buttonThemeDark.iconTint = colorStateListDefault
        buttonThemeLight.iconTint = colorStateListDefault
        buttonThemeDefault.iconTint = colorStateListDefault

        when (viewModel.widgetRepository.getThemeStyle(viewModel.widgetId)) {
            ThemeMode.THEME_DARK -> {
                buttonThemeDark.setBackgroundColor(color)
                buttonThemeDark.iconTint = colorStateListWhite
            }
            ThemeMode.THEME_LIGHT -> {
                buttonThemeLight.setBackgroundColor(color)
                buttonThemeLight.iconTint = colorStateListWhite
            }
            ThemeMode.THEME_SYSTEM -> {
                buttonThemeDefault.setBackgroundColor(color)
                buttonThemeDefault.iconTint = colorStateListWhite
            }
        }
    }

    /**
     * Initializes views for widget settings.
     *
     * This method initializes the views required for configuring settings related to the widget.
     * It sets up click listeners for various UI elements, such as theme mode selection buttons,
     * color selection card view, save button, and back pressed callback.
     */
    private fun initialiseViews() {
        // Each findViewById result is stored in its lateinit field; all of them are assigned
        // before any listener below is attached.
        cardViewPrayerType = findViewById(R.id.cardview_widget_settings_prayer_type)
        radioButtonCurrentPrayer = findViewById(R.id.radiobutton_widget_settings_prayer_type_current)
        radioButtonNextPrayer = findViewById(R.id.radiobutton_widget_settings_prayer_type_next)

        textViewShowChronometerEnabled = findViewById(R.id.textview_widget_settings_chronometer_enabled)
        cardViewChronometer = findViewById(R.id.cardview_widget_settings_chronometer)
        switchShowChronometer = findViewById(R.id.switch_widget_settings_chronometer)

        textViewShowClockEnabled = findViewById(R.id.textview_widget_settings_clock_enabled)
        cardViewClock = findViewById(R.id.cardview_widget_settings_clock)
        switchShowClock = findViewById(R.id.switch_widget_settings_clock)

        textViewShowLocationEnabled = findViewById(R.id.textview_widget_settings_location_enabled)
        cardViewLocation = findViewById(R.id.cardview_widget_settings_location)
        switchShowLocation = findViewById(R.id.switch_widget_settings_location)

        textViewShowTimeZoneEnabled = findViewById(R.id.textview_widget_settings_timezone_enabled)
        cardViewTimeZone = findViewById(R.id.cardview_widget_settings_timezone)
        switchShowTimeZone = findViewById(R.id.switch_widget_settings_timezone)

        textViewShowIconEnabled = findViewById(R.id.textview_widget_settings_icon_enabled)
        cardViewIcon = findViewById(R.id.cardview_widget_settings_icon)
        switchShowIcon = findViewById(R.id.switch_widget_settings_icon)

        textViewShowHijriEnabled = findViewById(R.id.textview_widget_settings_hijri_enabled)
        cardViewHijri = findViewById(R.id.cardview_widget_settings_hijri)
        switchShowHijriDate = findViewById(R.id.switch_widget_settings_hijri)

        textViewShowGregorianEnabled = findViewById(R.id.textview_widget_settings_gregorian_enabled)
        cardViewGregorian = findViewById(R.id.cardview_widget_settings_gregorian)
        switchShowGregorianDate = findViewById(R.id.switch_widget_settings_gregorian)

        radioButtonDateFormatFull = findViewById(R.id.radiobutton_widget_settings_date_format_full)
        radioButtonDateFormatLong = findViewById(R.id.radiobutton_widget_settings_date_format_long)
        radioButtonDateFormatMedium = findViewById(R.id.radiobutton_widget_settings_date_format_medium)
        radioButtonDateFormatShort = findViewById(R.id.radiobutton_widget_settings_date_format_short)
        textViewFormatTitle = findViewById(R.id.textview_widget_settings_date_format_title)
        gridLayoutFormat = findViewById(R.id.gridlayout_widget_settings_date_format)

        buttonThemeDark = findViewById(R.id.button_widget_settings_theme_dark)
        buttonThemeLight = findViewById(R.id.button_widget_settings_theme_light)
        buttonThemeDefault = findViewById(R.id.button_widget_one_theme_default)

        imageViewSave = findViewById(R.id.imageview_widget_settings_save)
        cardViewColor = findViewById(R.id.cardview_widget_settings_color)
        sliderBackgroundOpacity = findViewById(R.id.slider_widget_settings_background)
        sliderTextSize = findViewById(R.id.slider_widget_settings_text_size)

        // Resolved once here and reused by updateThemeButtons on every retint.
        backgroundColor = ContextCompat.getColor(this, R.color.background_color_control)
        colorStateListDefault = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.background_color_control_highlight))
        colorStateListWhite = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.monochrome_15))

        // Saving and back both broadcast the update, then finish.
        imageViewSave.setOnClickListener {
            sendWidgetUpdate()
            finish()
        }
        onBackPressedDispatcher.addCallback(this) { WidgetSettingsCallback(this@WidgetSettingsActivity, 1).invoke(this) }
        // The colour picker opens on the widget's colour; its result is stored and retints the
        // controls through updateEvents.
        cardViewColor.setOnClickListener(WidgetClickListener(this, 11))

        // The stored value is set before the listener is added, so loading it does not call back
        // into the view model. Later changes pass fromUser through unchanged.
        sliderBackgroundOpacity.value = viewModel.widgetRepository.getBackgroundIndex(viewModel.widgetId).toFloat()
        sliderBackgroundOpacity.addOnChangeListener { _, value, fromUser -> viewModel.setBackgroundOpacity(value, fromUser) }

        // The stored index, with the same default as the widget. Slider requires the value to lie
        // within its range, so stored indices must fit the slider's bounds.
        sliderTextSize.value = viewModel.widgetRepository.getTextSizeIndex(viewModel.widgetId).toFloat()
        // The float slider value is truncated to an index, so 2.0 becomes 2.
        sliderTextSize.addOnChangeListener { _, value, fromUser -> viewModel.setTextSize(value.toInt(), fromUser) }

        // There is no else branch, so a stored mode other than 0 or 1 leaves both prayer type
        // buttons unchecked.
        when (viewModel.widgetRepository.getCurrentNextMode(viewModel.widgetId)) {
            0 -> radioButtonCurrentPrayer.isChecked = true
            1 -> radioButtonNextPrayer.isChecked = true
        }

        // Click listeners do not fire on the programmatic isChecked above, so the initial state is
        // not written back to the view model.
        radioButtonCurrentPrayer.setOnClickListener { viewModel.setPrayerType(0) }
        radioButtonNextPrayer.setOnClickListener { viewModel.setPrayerType(1) }

        // Stored indices 0 to 3 map to full, long, medium and short. Any other value leaves all
        // four buttons unchecked.
        when (viewModel.widgetRepository.getDateFormatIndex(viewModel.widgetId)) {
            0 -> radioButtonDateFormatFull.isChecked = true
            1 -> radioButtonDateFormatLong.isChecked = true
            2 -> radioButtonDateFormatMedium.isChecked = true
            3 -> radioButtonDateFormatShort.isChecked = true
        }

        // The four buttons sit in a grid, not a RadioGroup, so each click also clears the other
        // three.
        radioButtonDateFormatFull.setOnClickListener(WidgetClickListener(this, 14))
        radioButtonDateFormatLong.setOnClickListener(WidgetClickListener(this, 15))
        radioButtonDateFormatMedium.setOnClickListener(WidgetClickListener(this, 16))
        radioButtonDateFormatShort.setOnClickListener(WidgetClickListener(this, 17))

        // Each on/off card follows the same pattern. The switch starts from the repository and the
        // label mirrors it. A tap on the card flips the switch, refreshes the label and passes the
        // new state to the view model.
        switchShowHijriDate.isChecked = viewModel.widgetRepository.isShowHijri(viewModel.widgetId)
        textViewShowHijriEnabled.text = if (switchShowHijriDate.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewHijri.setOnClickListener {
            switchShowHijriDate.isChecked = switchShowHijriDate.isChecked.not()
            textViewShowHijriEnabled.text = if (switchShowHijriDate.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowHijriDate(switchShowHijriDate.isChecked)
        }

        switchShowGregorianDate.isChecked = viewModel.widgetRepository.isShowGregorian(viewModel.widgetId)
        // The date format buttons depend on the Gregorian switch, so they are enabled or dimmed
        // here at start and again on every toggle below.
        setDateFormatEnabled(switchShowGregorianDate.isChecked)
        textViewShowGregorianEnabled.text = if (switchShowGregorianDate.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewGregorian.setOnClickListener {
            switchShowGregorianDate.isChecked = switchShowGregorianDate.isChecked.not()
            setDateFormatEnabled(switchShowGregorianDate.isChecked)
            textViewShowGregorianEnabled.text = if (switchShowGregorianDate.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowGregorianDate(switchShowGregorianDate.isChecked)
        }

        switchShowChronometer.isChecked = viewModel.widgetRepository.isShowTimer(viewModel.widgetId)
        textViewShowChronometerEnabled.text = if (switchShowChronometer.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewChronometer.setOnClickListener {
            switchShowChronometer.isChecked = switchShowChronometer.isChecked.not()
            textViewShowChronometerEnabled.text = if (switchShowChronometer.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowChronometer(switchShowChronometer.isChecked)
        }

        switchShowClock.isChecked = viewModel.widgetRepository.isShowClock(viewModel.widgetId)
        textViewShowClockEnabled.text = if (switchShowClock.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewClock.setOnClickListener {
            switchShowClock.isChecked = switchShowClock.isChecked.not()
            textViewShowClockEnabled.text = if (switchShowClock.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowClock(switchShowClock.isChecked)
        }

        switchShowLocation.isChecked = viewModel.widgetRepository.isShowLocation(viewModel.widgetId)
        textViewShowLocationEnabled.text = if (switchShowLocation.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewLocation.setOnClickListener {
            switchShowLocation.isChecked = switchShowLocation.isChecked.not()
            textViewShowLocationEnabled.text = if (switchShowLocation.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowLocation(switchShowLocation.isChecked)
        }

        switchShowTimeZone.isChecked = viewModel.widgetRepository.isShowTimezone(viewModel.widgetId)
        textViewShowTimeZoneEnabled.text = if (switchShowTimeZone.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewTimeZone.setOnClickListener {
            switchShowTimeZone.isChecked = switchShowTimeZone.isChecked.not()
            textViewShowTimeZoneEnabled.text = if (switchShowTimeZone.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowTimeZone(switchShowTimeZone.isChecked)
        }

        switchShowIcon.isChecked = viewModel.widgetRepository.isShowIcon(viewModel.widgetId)
        textViewShowIconEnabled.text = if (switchShowIcon.isChecked) getString(R.string.on) else getString(R.string.off)
        cardViewIcon.setOnClickListener {
            switchShowIcon.isChecked = switchShowIcon.isChecked.not()
            textViewShowIconEnabled.text = if (switchShowIcon.isChecked) getString(R.string.on) else getString(R.string.off)
            viewModel.setShowIcon(switchShowIcon.isChecked)
        }

        // Each stores its theme and moves the highlight to the tapped button.
        buttonThemeDark.setOnClickListener(WidgetClickListener(this, 8))
        buttonThemeLight.setOnClickListener(WidgetClickListener(this, 9))
        buttonThemeDefault.setOnClickListener(WidgetClickListener(this, 10))

        // Hides the cards that do not apply to the chosen layout. The colour card, both sliders
        // and the theme buttons are never hidden here. There is no else branch, so an unknown
        // layout keeps every card visible.
        when (viewModel.selectedColor) {
            R.layout.widget_one -> {
                cardViewChronometer.visibility = View.GONE
                cardViewGregorian.visibility = View.GONE
                cardViewHijri.visibility = View.GONE
                cardViewClock.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            R.layout.widget_two -> {
                cardViewClock.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            R.layout.widget_three -> {
                cardViewPrayerType.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            R.layout.widget_four -> {
                cardViewPrayerType.visibility = View.GONE
                cardViewClock.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            R.layout.widget_five -> {
                cardViewHijri.visibility = View.GONE
                cardViewPrayerType.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            R.layout.widget_six -> {
                cardViewPrayerType.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            // widget_seven hides every optional card, leaving only the controls that all layouts
            // share.
            R.layout.widget_seven -> {
                cardViewPrayerType.visibility = View.GONE
                cardViewHijri.visibility = View.GONE
                cardViewGregorian.visibility = View.GONE
                cardViewChronometer.visibility = View.GONE
                cardViewIcon.visibility = View.GONE
                cardViewClock.visibility = View.GONE
                cardViewLocation.visibility = View.GONE
                cardViewTimeZone.visibility = View.GONE
            }
            // widget_eight hides only the clock card, so it shows the most options of the eight
            // layouts.
            R.layout.widget_eight -> cardViewClock.visibility = View.GONE
        }
    }
}
