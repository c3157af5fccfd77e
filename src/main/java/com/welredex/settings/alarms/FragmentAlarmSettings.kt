/*
 * Shows and edits the alarm settings for the one prayer passed in the fragment arguments under
 * "tag_prayer". onCreate hands that prayer to a view model shared across the navigation graph, and
 * onViewCreated binds every view, sets the title and tint colors, and attaches handlers built from
 * this fragment plus an integer case index. Whenever finishTransition runs or a child fragment
 * posts a "PERMISSION_REQUEST" result, updateAlarmState checks three permissions and shows either
 * the settings rows or a single error row. The label helpers read viewModel.alarmSettings and
 * write text into the matching row, so they may only run after onViewCreated has assigned the
 * lateinit views.
 */
package com.welredex.settings.alarms

import app.alarm.AlarmPermissionRequester
import app.alarm.AlarmSettingsClickHandler
import app.alarm.AlarmSettingsClickListener
import app.alarm.AlarmSettingsViewModel
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import app.datastore.MultiCaseLambda
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.navGraphViewModels
import app.animation.AnimatedFragment
import com.google.android.material.button.MaterialButton
import com.welredex.islamprayertime.R
import com.welredex.settings.settingsview.SettingsViewWithIcon
import com.welredex.settings.settingsview.SettingsViewWithSubSwitch
import com.welredex.settings.settingsview.SettingsViewWithSwitch
import com.welredex.settings.settingsview.SettingsViewWithToggle
import java.io.File
import java.util.Locale
import kotlin.math.abs
import app.model.Adhan
import app.model.DoNotDisturbMethod
import app.model.MediaType
import app.model.Prayer

class FragmentAlarmSettings : AnimatedFragment() {

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Updates the media label with the name of the selected sound or adhan,
         * or shows "off" when media is disabled.
         */
        @JvmStatic
        @SuppressLint("SetTextI18n")
        fun FragmentAlarmSettings.updateMediaLabel() {
            // A disabled alarm short-circuits to "off" before mediaType is read, so no sound file
            // or adhan name is resolved.
            if (!viewModel.isAlarmEnabled()) {
                settingsViewMedia.setLabelText(getString(R.string.off))
                return
            }
            // For CUSTOM media the label is the file name without its extension, so a soundPath of
            // "/x/call.mp3" shows "call". A null soundPath shows the default-value string instead.
            settingsViewMedia.setLabelText(when (viewModel.alarmSettings.mediaType) {
                MediaType.CUSTOM -> { when (viewModel.soundPath != null) {
                    true -> { File(viewModel.soundPath!!).nameWithoutExtension }
                    false -> { getString(R.string.default_value) }
                }}
                // Six Adhan values map to their own string resources and any other value throws
                // RuntimeException, so a new Adhan constant needs a branch here or every media
                // label refresh for it crashes.
                MediaType.ADHAN -> { when(viewModel.alarmSettings.adhan) {
                    Adhan.ADHAN_SUNNI_NASSER -> requireContext().getString(R.string.nasser_alqarami)
                    Adhan.ADHAN_SUNNI_MISHARY -> requireContext().getString(R.string.mishary_alafasi)
                    Adhan.ADHAN_SUNNI_HAMAD -> requireContext().getString(R.string.hamad_deghreri)
                    Adhan.ADHAN_SUNNI_GHAZI -> requireContext().getString(R.string.ghazi_a_saadoni)
                    Adhan.ADHAN_SUNNI_MALEK -> requireContext().getString(R.string.malek_chebae)
                    Adhan.ADHAN_SUNNI_SURAYHI -> requireContext().getString(R.string.sheikh_surayhi)
                    else -> throw RuntimeException("Invalid adhan")
                }}
            })
        }

        /**
         * Shows "off" unless isReminderEnabled. Otherwise reminderDuration is formatted with the
         * default locale's digits, and the minute_plurals form is chosen from its absolute value.
         * For example -5 prints "-5" but takes the plural form for 5.
         */
        @JvmStatic
        fun FragmentAlarmSettings.updateReminderLabel() {
            if (!viewModel.isReminderEnabled()) {
                settingsViewReminder.setLabelText(getString(R.string.off))
                return
            }
            val minutes = viewModel.alarmSettings.reminderDuration
            val pluralResId = R.plurals.minute_plurals
            val plural = resources.getQuantityString(pluralResId, abs(minutes))
            settingsViewReminder.setLabelText("${String.format(Locale.getDefault(), "%d", minutes)} $plural")
        }

        /**
         * Uses the same number-plus-plural format for snoozeDuration, but the label is gated on
         * isSilent rather than on an enabled flag.
         */
        @JvmStatic
        fun FragmentAlarmSettings.updateSnoozeLabel() {
            if (!viewModel.isSilent() ) {
                settingsViewSnooze.setLabelText(getString(R.string.off))
                return
            }
            val duration = viewModel.alarmSettings.snoozeDuration
            val pluralResId = R.plurals.minute_plurals
            val plural = resources.getQuantityString(pluralResId, abs(duration))
            settingsViewSnooze.setLabelText("${String.format(Locale.getDefault(), "%d", duration)} $plural")
        }

    }

    /**
     * Scoped to nav_graph_alarm_settings, so every fragment in that graph gets this same instance,
     * and its state outlives this fragment's view.
     */
    val viewModel: AlarmSettingsViewModel by navGraphViewModels(R.id.nav_graph_alarm_settings)

    /* Controls */
    lateinit var textViewTitle: AppCompatTextView
    /**
     * The public lateinit views are assigned only in onViewCreated. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var textViewWeekdayTitle: AppCompatTextView
    lateinit var settingsViewShowWeekdays: SettingsViewWithSwitch
    lateinit var settingsViewAlarmEnabled: SettingsViewWithToggle
    lateinit var settingsViewMedia: SettingsViewWithSubSwitch
    lateinit var settingsViewFullscreen: SettingsViewWithSwitch
    lateinit var settingsViewReminder: SettingsViewWithSubSwitch
    lateinit var settingsViewSnooze: SettingsViewWithSubSwitch
    lateinit var settingsViewDnD: SettingsViewWithSubSwitch
    private lateinit var settingsViewNotifError: SettingsViewWithIcon
    private lateinit var settingsViewAlarmError: SettingsViewWithIcon
    private lateinit var settingsViewFullscreenError: SettingsViewWithIcon
    lateinit var infoButtonTimeDefault: MaterialButton
    lateinit var infoButtonTimeAdjusted: MaterialButton
    private lateinit var imageViewTitle: AppCompatImageView
    lateinit var buttonSunday: MaterialButton
    lateinit var buttonMonday: MaterialButton
    lateinit var buttonTuesday: MaterialButton
    lateinit var buttonWednesday: MaterialButton
    lateinit var buttonThursday: MaterialButton
    lateinit var buttonFriday: MaterialButton
    lateinit var buttonSaturday: MaterialButton

    /* Containers */
    private lateinit var layoutWeekdays: ConstraintLayout
    /**
     * Built from currentColor in onViewCreated and used to tint the title icon.
     */
    lateinit var colorControlStateList: ColorStateList
    private lateinit var layoutAdjustTime: ConstraintLayout

    /* Colors */
    private var currentColor: Int = Color.GRAY
    /**
     * Color value 0 is fully transparent ARGB, so this list tints nothing visible.
     */
    val emptyColorStateList: ColorStateList = ColorStateList.valueOf(0)
    /**
     * Both text colors are defaults that onViewCreated overwrites with resource colors.
     */
    var titleTextColor: Int = Color.WHITE
    var labelTextColor: Int = Color.GRAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later the typed BundleCompat getter is used. Older versions use the
        // deprecated untyped getter with a safe cast. Both paths end in !!, so a missing or
        // non-Prayer argument throws NullPointerException here. initialize must run before
        // onViewCreated, which calls getPrayer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            viewModel.initialize(BundleCompat.getSerializable(requireArguments(), "tag_prayer", Prayer::class.java)!!)
        } else {
            @Suppress("DEPRECATION")
            viewModel.initialize((requireArguments().getSerializable("tag_prayer") as? Prayer)!!)
        }
        // The view model receives this fragment's lifecycle events from now on, so it must
        // implement LifecycleObserver.
        lifecycle.addObserver(viewModel)
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_alarm_settings,  container,false)

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Toolbar navigation clicks go to AlarmSettingsClickListener case 0.
        view.findViewById<Toolbar>(R.id.toolbar_alarm_settings).apply {
            setNavigationOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 0))
        }
        imageViewTitle = view.findViewById(R.id.imageview_alarm_settings_title)
        textViewTitle = view.findViewById(R.id.textview_alarm_settings_title)
        layoutWeekdays = view.findViewById(R.id.layout_days_of_week)
        textViewWeekdayTitle = view.findViewById(R.id.textview_alarm_settings_day_of_week_title)
        infoButtonTimeDefault = view.findViewById(R.id.info_button_time_default)
        infoButtonTimeAdjusted = view.findViewById(R.id.info_button_time_adjusted)

        settingsViewShowWeekdays = view.findViewById(R.id.settings_view_alarm_settings_day_of_week)
        settingsViewAlarmEnabled = view.findViewById(R.id.settings_view_alarm_settings_alarm_on)
        settingsViewMedia = view.findViewById(R.id.settings_view_alarm_settings_media)
        settingsViewFullscreen = view.findViewById(R.id.settings_view_alarm_settings_fullscreen)
        settingsViewReminder = view.findViewById(R.id.settings_view_alarm_settings_reminder)
        settingsViewSnooze =  view.findViewById(R.id.settings_view_alarm_settings_snooze)
        settingsViewDnD = view.findViewById(R.id.settings_view_alarm_settings_dnd)
        settingsViewNotifError = view.findViewById(R.id.settings_view_notification_error)
        settingsViewAlarmError = view.findViewById(R.id.settings_view_alarm_error)
        settingsViewFullscreenError = view.findViewById(R.id.settings_view_fullscreen_error)

        buttonSunday = view.findViewById(R.id.button_day_of_week_sunday)
        buttonMonday = view.findViewById(R.id.button_day_of_week_monday)
        buttonTuesday = view.findViewById(R.id.button_day_of_week_tuesday)
        buttonWednesday = view.findViewById(R.id.button_day_of_week_wednesday)
        buttonThursday = view.findViewById(R.id.button_day_of_week_thursday)
        buttonFriday = view.findViewById(R.id.button_day_of_week_friday)
        buttonSaturday = view.findViewById(R.id.button_day_of_week_saturday)
        layoutAdjustTime = view.findViewById(R.id.layout_alarm_settings_adjust)

        val prayer = viewModel.getPrayer()
        // The weekday switch starts from usesDailySettings for this prayer, and the alarm toggle
        // starts from isWeekly.
        settingsViewShowWeekdays.setChecked(viewModel.alarmRepository.usesDailySettings(prayer))
        // AlarmSettingsClickHandler cases 0, 1 and 2 each appear twice: once on a check-change
        // listener and once on a sub-switch listener. Case 3 appears only on the DnD sub-switch.
        // Changing a number here changes which case the handler runs for that control.
        settingsViewShowWeekdays.setSettingsCheckChangeListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 0))
        settingsViewAlarmEnabled.setChecked(viewModel.isWeekly())
        settingsViewAlarmEnabled.setSettingsCheckChangeListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 1))
        /* Sub-switch */
        settingsViewMedia.setSettingsSubSwitchListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 0))
        /* Sub-switch */
        settingsViewReminder.setSettingsSubSwitchListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 1))
        // The adjust-time row uses listener case 1, which falls between the toolbar's 0 and the
        // weekday buttons' 2 to 8.
        layoutAdjustTime.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 1))
        /* Sub-switch */
        settingsViewSnooze.setSettingsSubSwitchListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 2))
        settingsViewFullscreen.setSettingsCheckChangeListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 2))
        /* Sub-switch */
        settingsViewDnD.setSettingsSubSwitchListener(AlarmSettingsClickHandler(this@FragmentAlarmSettings, 3))
        /* WeekDays */
        buttonSunday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 2))
        buttonMonday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 3))
        buttonTuesday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 4))
        buttonWednesday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 5))
        buttonThursday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 6))
        buttonFriday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 7))
        buttonSaturday.setOnClickListener(AlarmSettingsClickListener(this@FragmentAlarmSettings, 8))

        // The when is used as an expression over Prayer, so it must be exhaustive. Adding a Prayer
        // constant stops this from compiling until a branch is added.
        textViewTitle.text = when(viewModel.getPrayer()) {
            Prayer.FAJR -> getString(R.string.fajr)
            Prayer.SUNRISE -> getString(R.string.sunrise)
            Prayer.ZUHR -> getString(R.string.zuhr)
            Prayer.ASR -> getString(R.string.asr)
            Prayer.SUNSET -> getString(R.string.sunset)
            Prayer.MAGHRIB -> getString(R.string.maghrib)
            Prayer.ISHA -> getString(R.string.isha)
            Prayer.FIRST_THIRD -> getString(R.string.first_third)
            Prayer.MIDNIGHT -> getString(R.string.midnight)
            Prayer.QIYAM -> getString(R.string.qiyam)
        }

        // The Int from viewModel.prayerMinutes is used directly as an ARGB color for the icon
        // tint, switches, rows and the default-time button text.
        currentColor = viewModel.prayerMinutes
        colorControlStateList = ColorStateList.valueOf(currentColor)
        // The null theme argument resolves the colors without theme attributes.
        titleTextColor = resources.getColor(R.color.new_settings_text_color_title, null)
        labelTextColor = resources.getColor(R.color.new_settings_text_color_label, null)

        imageViewTitle.imageTintList = colorControlStateList
        settingsViewShowWeekdays.setSwitchColor(currentColor)
        settingsViewAlarmEnabled.setSwitchColor(currentColor)
        settingsViewMedia.setColor(currentColor)
        settingsViewFullscreen.setSwitchColor(currentColor)
        settingsViewAlarmEnabled.setHighlightColor(currentColor)
        settingsViewReminder.setColor(currentColor)
        settingsViewSnooze.setColor(currentColor)
        settingsViewDnD.setColor(currentColor)
        infoButtonTimeDefault.setTextColor(currentColor)
        // Takes the second element of prayerTimeSource.getColors(), so that array needs at least
        // two entries or this throws IndexOutOfBoundsException.
        infoButtonTimeAdjusted.setTextColor(viewModel.prayerTimeSource.getColors()[1])

        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and never touches views from an old view hierarchy. LiveData also delivers the current
        // selectedDay once the owner starts.
        viewModel.selectedDay.observe(viewLifecycleOwner) { state ->
            // Highlights the day's button and refreshes every row for the day's settings.
            MultiCaseLambda(this, 10).invoke(state)
            // Runs after the day's state is applied, so the title icon matches isWeekly for that
            // state.
            updateNotificationIcon()
        }

        /* Handle Results */
        childFragmentManager.setFragmentResultListener("PERMISSION_REQUEST", this) { _, _ ->
            updateAlarmState()
        }

        // This initial weekday visibility can be overridden by updateAlarmState, which hides the
        // weekdays whenever a permission is missing.
        setWeekdaysVisible(viewModel.alarmRepository.usesDailySettings(viewModel.getPrayer()))
    }

    /**
     * Each call rechecks permissions through updateAlarmState. The same check also runs on every
     * "PERMISSION_REQUEST" result from a child fragment.
     */
    override fun finishTransition() {
        updateAlarmState()
    }

    /**
     * When all three permissions hold, the error rows are hidden, both main toggles are shown, and
     * the detail rows follow isWeekly.
     */
    fun updateAlarmState() {
        if (viewModel.exactAlarmPermissions.areNotificationsAllowed()
            && viewModel.exactAlarmPermissions.canScheduleAlarms()
            && viewModel.exactAlarmPermissions.canShowFullScreenIntent()) {
            updateNotificationIcon()
            settingsViewAlarmError.visibility = View.GONE
            settingsViewNotifError.visibility = View.GONE
            settingsViewFullscreenError.visibility = View.GONE
            settingsViewShowWeekdays.visibility = View.VISIBLE
            settingsViewAlarmEnabled.visibility = View.VISIBLE
            setSettingsVisible(viewModel.isWeekly())
            setWeekdaysVisible(viewModel.alarmRepository.usesDailySettings(viewModel.getPrayer()))
        } else {
            // An alpha of 75 out of 255 dims the icon, the same look updateNotificationIcon uses
            // for a non-weekly alarm.
            imageViewTitle.imageAlpha = 75
            imageViewTitle.setImageResource(R.drawable.ic_notification_off)
            // All three error rows are hidden first, so at most one is visible afterwards.
            // Priority is notifications, then exact alarms, then full-screen intent. For example,
            // if both notifications and alarms are denied, only the notification error shows. Once
            // that permission is granted, the next result reruns this and reveals the alarm error.
            settingsViewAlarmError.visibility = View.GONE
            settingsViewNotifError.visibility = View.GONE
            settingsViewFullscreenError.visibility = View.GONE
            if (!viewModel.exactAlarmPermissions.areNotificationsAllowed()) {
                settingsViewNotifError.visibility = View.VISIBLE
                // The requester's case number follows the same order: 0 for notifications, 1 for
                // exact alarms, 2 for full-screen intent.
                settingsViewNotifError.setSettingsClickListener(
                    AlarmPermissionRequester(this@FragmentAlarmSettings, 0))
            } else if (!viewModel.exactAlarmPermissions.canScheduleAlarms()) {
                settingsViewAlarmError.visibility = View.VISIBLE
                settingsViewAlarmError.setSettingsClickListener(
                    AlarmPermissionRequester(this@FragmentAlarmSettings, 1))
            } else if (!viewModel.exactAlarmPermissions.canShowFullScreenIntent()) {
                settingsViewFullscreenError.visibility = View.VISIBLE
                settingsViewFullscreenError.setSettingsClickListener(
                    AlarmPermissionRequester(this@FragmentAlarmSettings, 2))
            }
            // Missing permissions hide the weekday picker and both main toggles.
            // setSettingsVisible is not called on this path, so the detail rows keep whatever
            // visibility they had.
            setWeekdaysVisible(false)
            settingsViewShowWeekdays.visibility = View.GONE
            settingsViewAlarmEnabled.visibility = View.GONE
        }
    }

    /**
     * The five detail rows and the adjust-time layout are always toggled together. GONE also
     * removes them from layout, so no space is left behind.
     */
    fun setSettingsVisible(visible: Boolean) {
        settingsViewMedia.visibility = if (visible) View.VISIBLE else View.GONE
        settingsViewFullscreen.visibility = if (visible) View.VISIBLE else View.GONE
        settingsViewReminder.visibility = if (visible) View.VISIBLE else View.GONE
        settingsViewSnooze.visibility = if (visible) View.VISIBLE else View.GONE
        settingsViewDnD.visibility = if (visible) View.VISIBLE else View.GONE
        layoutAdjustTime.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The weekday title and the row of day buttons are shown or hidden as one unit.
     */
    fun setWeekdaysVisible(visible: Boolean) {
        textViewWeekdayTitle.visibility = if (visible) View.VISIBLE else View.GONE
        layoutWeekdays.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * An opaque "on" icon means isWeekly is true, and a dimmed "off" icon (alpha 75) means it is
     * false. Both onViewCreated's observer and updateAlarmState rely on this to refresh the title.
     */
    fun updateNotificationIcon() {
        if (viewModel.isWeekly()) {
            imageViewTitle.imageAlpha = 255
            imageViewTitle.setImageResource(R.drawable.ic_notification_on)
        } else {
            imageViewTitle.imageAlpha = 75
            imageViewTitle.setImageResource(R.drawable.ic_notification_off)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateDnDLabel() {
        if (!viewModel.isActive()) {
            settingsViewDnD.setLabelText(getString(R.string.off))
            return
        }
        val method = when (viewModel.alarmSettings.doNotDisturbMethod) {
            DoNotDisturbMethod.AUTO -> getString(R.string.automatic)
            DoNotDisturbMethod.MANUAL -> getString(R.string.manual)
            DoNotDisturbMethod.SCHEDULE -> getString(R.string.schedule)
        }
        val pluralResId = R.plurals.minute_plurals
        val plural = resources.getQuantityString(pluralResId, kotlin.math.abs(viewModel.getSnoozeMinutes()))
        val delay = "${String.format(Locale.getDefault(), "%d", viewModel.getSnoozeMinutes())} $plural"
        settingsViewDnD.setLabelText("$method - $delay")
    }
}
