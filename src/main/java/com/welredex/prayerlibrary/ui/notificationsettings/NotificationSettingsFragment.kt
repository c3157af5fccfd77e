/*
 * Lets the user edit the notification settings of one prayer, chosen by an index argument and held
 * in a view model scoped to the activity. onViewCreated looks up every view and sets the prayer
 * index, then waits on the view model's loading flag; once it reads false, the fragment colors the
 * controls, fills them from the view model, wires listeners and refreshes each section. Each user
 * edit is written to the view model and then read back to redraw its label. The chosen
 * notification type decides which settings cards are visible. A missing permission overrides that
 * choice by hiding the cards and disabling the type buttons until a dialog result reports a grant.
 */
package com.welredex.prayerlibrary.ui.notificationsettings

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.slider.Slider
import com.welredex.prayerlibrary.R
import model.PrayerNotification.NotificationType
import permission.PermissionDialogFragment
import permission.PermissionDialogFragment.PermissionType
import permission.PermissionDialogFragment.ResultType
import java.util.Locale
import kotlin.math.absoluteValue
import util.ViewUtils
import viewmodel.NotificationSettingsViewModel

class NotificationSettingsFragment : Fragment() {

    /**
     * Scoped to the host activity, so any fragment of that activity asking for this type gets the
     * same instance, and its state outlives this fragment's view.
     */
    private val viewModel: NotificationSettingsViewModel by activityViewModels()

    private lateinit var imageViewPrayerIcon: ImageView
    private lateinit var textViewPrayerName: AppCompatTextView
    private lateinit var textViewPrayerNameAr: AppCompatTextView
    private lateinit var textViewPrayerTime: AppCompatTextView
    private lateinit var textViewAdhanName: AppCompatTextView
    private lateinit var textViewReminderTimeTitle: AppCompatTextView
    private lateinit var textViewReminderTime: AppCompatTextView
    private lateinit var textViewTimeAdjust: AppCompatTextView
    private lateinit var textViewAdjustedTime: AppCompatTextView
    private lateinit var textViewReminderEnabled: AppCompatTextView
    private lateinit var textViewSilentEnabled: AppCompatTextView
    private lateinit var textViewSilentDurationTitle: AppCompatTextView
    private lateinit var textViewSilentDuration: AppCompatTextView
    private lateinit var textViewSnoozeEnabled: AppCompatTextView
    private lateinit var textViewSnoozeTime: AppCompatTextView
    private lateinit var textViewSnoozeTimeTitle: AppCompatTextView

    private lateinit var cardViewAdhan: MaterialCardView
    private lateinit var buttonNotificationOff: MaterialButton
    private lateinit var buttonNotificationSilent: MaterialButton
    private lateinit var buttonNotificationDefault: MaterialButton
    private lateinit var buttonNotificationAdhan: MaterialButton
    private lateinit var buttonTimeAdjustPlus: MaterialButton
    private lateinit var buttonTimeAdjustMinus: MaterialButton

    private lateinit var cardViewAlarmsError: MaterialCardView
    private lateinit var cardViewNotifPermissionError: MaterialCardView
    private lateinit var cardViewNotifDisabledError: MaterialCardView

    private lateinit var cardViewNotifType: MaterialCardView
    private lateinit var cardViewTimeAdjustSettings: MaterialCardView
    private lateinit var cardViewSilentSettings: MaterialCardView
    private lateinit var cardViewSnoozeSettings: MaterialCardView

    private lateinit var imageViewSave: AppCompatImageView

    private lateinit var sliderReminder: Slider
    private lateinit var sliderVolume: Slider
    private lateinit var sliderSilent: Slider
    private lateinit var sliderSnooze: Slider
    private lateinit var switchReminder: SwitchCompat
    private lateinit var switchSilent: SwitchCompat
    private lateinit var switchSnooze: SwitchCompat

    /**
     * Icon tint for whichever type button is currently selected; unselected buttons use
     * colorStateListDefault.
     */
    private val whiteTint = ColorStateList.valueOf(Color.WHITE)
    /**
     * Both colors stay 0 until onViewCreated resolves them, so no method that paints buttons may
     * run before then.
     */
    private var backgroundColor = 0
    private var primaryColor = 0
    private lateinit var colorStateListDefault: ColorStateList

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_notification_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to index 0 when there are no arguments or the key is absent.
        val prayerIndex = arguments?.getInt(VALUE_PRAYER_INDEX, MIN_PRAYER_INDEX) ?: MIN_PRAYER_INDEX
        // Set before any other view model call in this fragment.
        viewModel.setPrayerIndex(prayerIndex)
        backgroundColor = ContextCompat.getColor(requireContext(), R.color.button_background)
        colorStateListDefault = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.icon_default))
        // Slot 2 of the prayer colors serves as the accent for switches, sliders and the selected
        // type button; applyPrimaryColor uses slots 1 and 3 for text.
        primaryColor = viewModel.getPrayerColors()[2]

        imageViewPrayerIcon = view.findViewById(R.id.image_notification_settings_prayer_icon)
        textViewPrayerName = view.findViewById(R.id.text_notification_settings_prayer_name)
        textViewPrayerNameAr = view.findViewById(R.id.text_notification_settings_prayer_name_ar)
        textViewPrayerTime = view.findViewById(R.id.text_notification_settings_prayer_time)
        textViewAdhanName = view.findViewById(R.id.text_notification_settings_adhan_selection)
        textViewReminderTime = view.findViewById(R.id.text_notification_settings_reminder_time)
        textViewTimeAdjust = view.findViewById(R.id.text_notification_settings_time_adjust_minutes)
        textViewAdjustedTime = view.findViewById(R.id.text_notification_settings_time_adjusted_time)
        textViewReminderEnabled = view.findViewById(R.id.text_notification_settings_reminder_enabled)
        textViewSilentEnabled = view.findViewById(R.id.text_notification_settings_silent_enabled)
        textViewSilentDurationTitle = view.findViewById(R.id.text_notification_settings_silent_duration_title)
        textViewReminderTimeTitle = view.findViewById(R.id.text_notification_settings_reminder_time_title)
        textViewSilentDuration = view.findViewById(R.id.text_notification_settings_silent_duration)
        textViewSnoozeEnabled = view.findViewById(R.id.text_notification_settings_snooze_enabled)
        textViewSnoozeTime = view.findViewById(R.id.text_notification_settings_snooze_time)
        textViewSnoozeTimeTitle = view.findViewById(R.id.text_notification_settings_snooze_time_title)

        cardViewAdhan = view.findViewById(R.id.card_notification_settings_adhan)
        buttonNotificationOff = view.findViewById(R.id.button_notification_settings_type_off)
        buttonNotificationSilent = view.findViewById(R.id.button_notification_settings_type_silent)
        buttonNotificationDefault = view.findViewById(R.id.button_notification_settings_type_default)
        buttonNotificationAdhan = view.findViewById(R.id.button_notification_settings_type_adhan)
        buttonTimeAdjustPlus = view.findViewById(R.id.button_notification_settings_time_plus)
        buttonTimeAdjustMinus = view.findViewById(R.id.button_notification_settings_time_minus)

        // Caps the offset at +MAX_ADJUST. At +60 a click does nothing; at 4 it stores 5, and both
        // labels are redrawn from the stored value, e.g. "+" followed by the plural text for 5.
        buttonTimeAdjustPlus.setOnClickListener {
            if (viewModel.getTimeAdjustment() < MAX_ADJUST) {
                viewModel.setTimeAdjustment(viewModel.getTimeAdjustment() + 1)
                textViewTimeAdjust.text = formatSignedMinutes(viewModel.getTimeAdjustment())
                textViewAdjustedTime.text = viewModel.getAdjustedTime()
            }
        }
        // Mirror of the plus button: -60 is the floor, so the offset always stays within -60..60
        // minutes.
        buttonTimeAdjustMinus.setOnClickListener {
            if (viewModel.getTimeAdjustment() > -MAX_ADJUST) {
                viewModel.setTimeAdjustment(viewModel.getTimeAdjustment() - 1)
                textViewTimeAdjust.text = formatSignedMinutes(viewModel.getTimeAdjustment())
                textViewAdjustedTime.text = viewModel.getAdjustedTime()
            }
        }

        cardViewAlarmsError = view.findViewById(R.id.card_notification_settings_alarm_error)
        cardViewNotifPermissionError = view.findViewById(R.id.card_notification_settings_notif_permission_error)
        cardViewNotifDisabledError = view.findViewById(R.id.card_notification_settings_notif_disabled_error)

        cardViewNotifType = view.findViewById(R.id.card_notification_settings_type)
        cardViewTimeAdjustSettings = view.findViewById(R.id.card_notification_settings_time)
        cardViewSilentSettings = view.findViewById(R.id.card_notification_settings_silent)
        cardViewSnoozeSettings = view.findViewById(R.id.card_notification_settings_snooze)

        imageViewSave = view.findViewById(R.id.image_notification_settings_save)
        sliderReminder = view.findViewById(R.id.slider_notification_settings_reminder)
        sliderVolume = view.findViewById(R.id.slider_notification_settings_volume)
        sliderSilent = view.findViewById(R.id.slider_notification_settings_silent)
        sliderSnooze = view.findViewById(R.id.slider_notification_settings_snooze)
        switchReminder = view.findViewById(R.id.switch_notification_settings_reminder)
        switchSilent = view.findViewById(R.id.switch_notification_settings_silent)
        switchSnooze = view.findViewById(R.id.switch_notification_settings_snooze)

        // Setup runs each time the flag reports false, including redelivery to a new view.
        // updateErrorState is called after updateNotificationTypeButtons so that a missing
        // permission can hide the cards and disable the buttons that the type refresh has just
        // shown.
        viewModel.isLoading().observe(viewLifecycleOwner) { loading ->
            if (!loading) {
                applyPrimaryColor()
                bindViewModel()
                updateReminderUi()
                updateSilentUi()
                updateSnoozeUi()
                updateNotificationTypeButtons()
                registerPermissionResultListener()
                updateErrorState()
            }
        }

        // Shakes only on first creation, not when the view is rebuilt from saved state.
        if (savedInstanceState == null) animateSaveButton()
    }

    /**
     * Each of the three checks shows or hides its own error card. If even one fails, all type
     * buttons are disabled. For example, with the alarm permission missing but notifications
     * allowed and on, only the alarm card shows, yet the buttons are still disabled.
     */
    private fun updateErrorState() {
        val alarms = !viewModel.hasAlarmPermission()
        updateAlarmError(alarms)

        val notifPermission = !viewModel.hasNotificationPermission()
        updateNotificationPermissionError(notifPermission)

        val notifDisabled = !viewModel.areNotificationsEnabled()
        updateNotificationDisabledError(notifDisabled)

        if (alarms || notifPermission || notifDisabled) disableNotificationButtons()
        else enableNotificationButtons()
    }

    /**
     * Purely visual: the Off button is painted as selected and all four settings cards are hidden,
     * but the stored notification type in the view model is left unchanged.
     */
    private fun disableNotificationButtons() {
        cardViewTimeAdjustSettings.visibility = View.GONE
        cardViewSnoozeSettings.visibility = View.GONE
        cardViewSilentSettings.visibility = View.GONE
        cardViewAdhan.visibility = View.GONE

        buttonNotificationOff.alpha = ALPHA_DISABLED
        buttonNotificationSilent.alpha = ALPHA_DISABLED
        buttonNotificationDefault.alpha = ALPHA_DISABLED
        buttonNotificationAdhan.alpha = ALPHA_DISABLED

        buttonNotificationOff.isEnabled = false
        buttonNotificationSilent.isEnabled = false
        buttonNotificationDefault.isEnabled = false
        buttonNotificationAdhan.isEnabled = false

        buttonNotificationOff.iconTint = whiteTint
        buttonNotificationSilent.iconTint = colorStateListDefault
        buttonNotificationDefault.iconTint = colorStateListDefault
        buttonNotificationAdhan.iconTint = colorStateListDefault

        buttonNotificationOff.setBackgroundColor(primaryColor)
        buttonNotificationSilent.setBackgroundColor(backgroundColor)
        buttonNotificationDefault.setBackgroundColor(backgroundColor)
        buttonNotificationAdhan.setBackgroundColor(backgroundColor)
    }

    /**
     * updateNotificationTypeButtons repaints the selection and card visibility from the stored
     * type, undoing the forced Off look from disableNotificationButtons.
     */
    private fun enableNotificationButtons() {
        buttonNotificationOff.alpha = ALPHA_ENABLED
        buttonNotificationSilent.alpha = ALPHA_ENABLED
        buttonNotificationDefault.alpha = ALPHA_ENABLED
        buttonNotificationAdhan.alpha = ALPHA_ENABLED

        buttonNotificationOff.isEnabled = true
        buttonNotificationSilent.isEnabled = true
        buttonNotificationDefault.isEnabled = true
        buttonNotificationAdhan.isEnabled = true

        updateNotificationTypeButtons()
    }

    /**
     * The 150 ms start offset delays the shake of the save icon slightly after the view appears.
     */
    private fun animateSaveButton() {
        val shake = AnimationUtils.loadAnimation(requireContext(), R.anim.shake)
        shake.startOffset = SAVE_ANIM_DELAY_MS
        imageViewSave.startAnimation(shake)
    }

    /**
     * The plural form is picked by the absolute value while the number is printed with its sign in
     * the device locale. For example, -1 and 1 both select the quantity form for 1.
     */
    private fun formatMinutes(minutes: Int): String =
        resources.getQuantityString(
            R.plurals.minutes,
            minutes.absoluteValue,
            String.format(Locale.getDefault(), "%d", minutes)
        )

    /**
     * The "+" is prepended to the whole formatted string for zero and positive values. Negative
     * values already carry "-" from %d, so 0 gives "+0…" and -5 gives "-5…".
     */
    private fun formatSignedMinutes(minutes: Int): String {
        val base = resources.getQuantityString(
            R.plurals.minutes,
            minutes.absoluteValue,
            String.format(Locale.getDefault(), "%d", minutes)
        )
        return if (minutes >= 0) "+$base" else base
    }

    /**
     * Values are assigned before the listeners below are attached, so on the first bind these
     * assignments do not call back into the view model.
     */
    private fun bindViewModel() {
        textViewPrayerName.text = viewModel.getPrayerName()
        textViewPrayerNameAr.text = viewModel.getPrayerNameArabic()
        textViewPrayerTime.text = viewModel.getPrayerTime()

        // A stored silent setting is turned off in the view model when Do Not Disturb access is no
        // longer granted, so the switch never shows enabled without that permission.
        if (viewModel.isSilentEnabled() && !viewModel.hasDndPermission()) viewModel.setSilentEnabled(false)

        switchReminder.isChecked = viewModel.isReminderEnabled()
        // A Material Slider rejects a value outside its range or off its step, so the stored
        // minutes must fit the slider bounds set in the layout.
        sliderReminder.value = viewModel.getReminderMinutes().toFloat()
        textViewReminderTime.text = formatMinutes(viewModel.getReminderMinutes())
        textViewReminderEnabled.text = if (viewModel.isReminderEnabled()) getString(R.string.enabled) else getString(R.string.disabled)

        switchSilent.isChecked = viewModel.isSilentEnabled()
        sliderSilent.value = viewModel.getSilentDuration().toFloat()
        textViewSilentDuration.text = formatMinutes(viewModel.getSilentDuration())
        textViewSilentEnabled.text = if (viewModel.isSilentEnabled()) getString(R.string.enabled) else getString(R.string.disabled)

        switchSnooze.isChecked = viewModel.isSnoozeEnabled()
        sliderSnooze.value = viewModel.getSnoozeMinutes().toFloat()
        textViewSnoozeTime.text = formatMinutes(viewModel.getSnoozeMinutes())
        textViewSnoozeEnabled.text = if (viewModel.isSnoozeEnabled()) getString(R.string.enabled) else getString(R.string.disabled)

        textViewAdjustedTime.text = viewModel.getAdjustedTime()
        textViewTimeAdjust.text = formatSignedMinutes(viewModel.getTimeAdjustment())

        sliderVolume.value = viewModel.getVolume().toFloat()
        // Observed rather than read once, so the label follows any later change to the adhan name
        // while this view is alive.
        viewModel.getAdhanName().observe(viewLifecycleOwner) { textViewAdhanName.text = it }

        // Switch behavior
        switchSilent.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !viewModel.hasDndPermission()) {
                PermissionDialogFragment.newInstance(PermissionType.PERMISSION_DND)
                    .show(childFragmentManager, PERMISSION_DIALOG_TAG)
                switchSilent.isChecked = false
            } else {
                viewModel.setSilentEnabled(isChecked)
                updateSilentUi()
            }
        }

        switchSnooze.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setSnoozeEnabled(isChecked)
            updateSnoozeUi()
        }

        switchReminder.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setReminderEnabled(isChecked)
            updateReminderUi()
        }

        // Only user drags are stored; fromUser is false for the programmatic assignments in
        // bindViewModel. toInt truncates, so the slider step should be whole minutes.
        sliderReminder.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                viewModel.setReminderMinutes(value.toInt())
                textViewReminderTime.text = formatMinutes(viewModel.getReminderMinutes())
            }
        }

        sliderSilent.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                viewModel.setSilentDuration(value.toInt())
                textViewSilentDuration.text = formatMinutes(viewModel.getSilentDuration())
            }
        }

        // Volume has no text label, so only the view model is updated.
        sliderVolume.addOnChangeListener { _, value, fromUser ->
            if (fromUser) viewModel.setVolume(value.toInt())
        }

        sliderSnooze.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                viewModel.setSnoozeMinutes(value.toInt())
                textViewSnoozeTime.text = formatMinutes(viewModel.getSnoozeMinutes())
            }
        }

        cardViewAdhan.setOnClickListener { showAdhanSelection() }

        // Each type button stores its type and then repaints all four buttons and the settings
        // cards from the stored value.
        buttonNotificationOff.setOnClickListener { viewModel.setNotificationType(NotificationType.OFF); updateNotificationTypeButtons() }
        buttonNotificationSilent.setOnClickListener { viewModel.setNotificationType(NotificationType.SILENT); updateNotificationTypeButtons() }
        buttonNotificationDefault.setOnClickListener { viewModel.setNotificationType(NotificationType.DEFAULT); updateNotificationTypeButtons() }
        buttonNotificationAdhan.setOnClickListener { viewModel.setNotificationType(NotificationType.ADHAN); updateNotificationTypeButtons() }

        // Only navigates back; this fragment makes no separate save call, since every control
        // writes to the view model as it changes.
        imageViewSave.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    /**
     * The listener is bound to this fragment's lifecycle, and registering again under the same key
     * replaces the previous listener. Permission dialogs report their results here.
     */
    private fun registerPermissionResultListener() {
        childFragmentManager.setFragmentResultListener(PERMISSION_REQUEST_RESULT_KEY, this) { _, bundle ->
            val result = PermissionDialogFragment.resultFromBundle(bundle)
            // A DND grant only rechecks the silent switch, which runs the switch listener. DND is
            // not one of the three checks in updateErrorState, so that method is not needed here.
            if (result != null &&
                result.getPermissionType() == PermissionType.PERMISSION_DND &&
                result.getResultType() == ResultType.PERMISSION_GRANTED) {
                switchSilent.isChecked = true
            } else {
                // Any other grant recomputes the error cards and button state. A null result or a
                // denial leaves everything as it is.
                when (result?.getResultType()) {
                    ResultType.PERMISSION_GRANTED -> updateErrorState()
                    ResultType.ACTIVITY_NOT_FOUND -> Toast.makeText(requireContext(), getText(R.string.activity_not_found), Toast.LENGTH_LONG).show()
                    else -> {}
                }
            }
        }
    }

    /**
     * The same accent tint goes on the thumb, halo, active ticks and active track of all four
     * sliders.
     */
    private fun applyPrimaryColor() {
        val primaryTint = ColorStateList.valueOf(primaryColor)

        ViewUtils.tintSwitch(switchReminder, primaryColor)
        ViewUtils.tintSwitch(switchSilent, primaryColor)
        ViewUtils.tintSwitch(switchSnooze, primaryColor)

        // Slot 3 of the prayer colors is used for the Arabic name text and slot 1 for the prayer
        // time text.
        textViewPrayerNameAr.setTextColor(viewModel.getPrayerColors()[3])
        textViewPrayerTime.setTextColor(viewModel.getPrayerColors()[1])

        sliderReminder.thumbTintList = primaryTint
        sliderReminder.haloTintList = primaryTint
        sliderReminder.tickActiveTintList = primaryTint
        sliderReminder.trackActiveTintList = primaryTint

        sliderSilent.thumbTintList = primaryTint
        sliderSilent.haloTintList = primaryTint
        sliderSilent.tickActiveTintList = primaryTint
        sliderSilent.trackActiveTintList = primaryTint

        sliderVolume.thumbTintList = primaryTint
        sliderVolume.haloTintList = primaryTint
        sliderVolume.tickActiveTintList = primaryTint
        sliderVolume.trackActiveTintList = primaryTint

        sliderSnooze.thumbTintList = primaryTint
        sliderSnooze.haloTintList = primaryTint
        sliderSnooze.tickActiveTintList = primaryTint
        sliderSnooze.trackActiveTintList = primaryTint
    }

    /**
     * A disabled reminder dims its title, value and slider to 0.2 and locks the slider, but the
     * stored minutes are kept. The silent and snooze methods below follow the same pattern.
     */
    private fun updateReminderUi() {
        textViewReminderEnabled.text = if (viewModel.isReminderEnabled()) getString(R.string.enabled) else getString(R.string.disabled)
        if (viewModel.isReminderEnabled()) {
            textViewReminderTimeTitle.alpha = ALPHA_ENABLED
            textViewReminderTime.alpha = ALPHA_ENABLED
            sliderReminder.alpha = ALPHA_ENABLED
            sliderReminder.isEnabled = true
        } else {
            textViewReminderTimeTitle.alpha = ALPHA_SETTING_DISABLED
            textViewReminderTime.alpha = ALPHA_SETTING_DISABLED
            sliderReminder.alpha = ALPHA_SETTING_DISABLED
            sliderReminder.isEnabled = false
        }
    }

    /**
     * Driven only by the stored silent flag. bindViewModel may have cleared that flag already for
     * a missing DND permission.
     */
    private fun updateSilentUi() {
        textViewSilentEnabled.text = if (viewModel.isSilentEnabled()) getString(R.string.enabled) else getString(R.string.disabled)
        if (viewModel.isSilentEnabled()) {
            textViewSilentDurationTitle.alpha = ALPHA_ENABLED
            textViewSilentDuration.alpha = ALPHA_ENABLED
            sliderSilent.alpha = ALPHA_ENABLED
            sliderSilent.isEnabled = true
        } else {
            textViewSilentDurationTitle.alpha = ALPHA_SETTING_DISABLED
            textViewSilentDuration.alpha = ALPHA_SETTING_DISABLED
            sliderSilent.alpha = ALPHA_SETTING_DISABLED
            sliderSilent.isEnabled = false
        }
    }

    /**
     * Driven only by the stored snooze flag.
     */
    private fun updateSnoozeUi() {
        textViewSnoozeEnabled.text = if (viewModel.isSnoozeEnabled()) getString(R.string.enabled) else getString(R.string.disabled)
        if (viewModel.isSnoozeEnabled()) {
            textViewSnoozeTimeTitle.alpha = ALPHA_ENABLED
            textViewSnoozeTime.alpha = ALPHA_ENABLED
            sliderSnooze.alpha = ALPHA_ENABLED
            sliderSnooze.isEnabled = true
        } else {
            textViewSnoozeTimeTitle.alpha = ALPHA_SETTING_DISABLED
            textViewSnoozeTime.alpha = ALPHA_SETTING_DISABLED
            sliderSnooze.alpha = ALPHA_SETTING_DISABLED
            sliderSnooze.isEnabled = false
        }
    }

    /**
     * The selection screen is added on top through the child manager, so R.id.fragment_container
     * must be in this fragment's view. It is put on the back stack so that Back removes it. Since
     * add leaves this screen in place, only the enter and pop-exit animations are set.
     */
    private fun showAdhanSelection() {
        childFragmentManager.beginTransaction().apply {
            addToBackStack(TAG_ADHAN_FRAGMENT)
            setCustomAnimations(R.anim.fragment_enter, 0, 0, R.anim.fragment_exit)
            add(R.id.fragment_container, AdhanSelectionFragment.newInstance(), TAG_ADHAN_FRAGMENT)
            commit()
        }
    }

    /**
     * While visible, a tap on the card opens the alarm permission dialog. When hidden, the
     * listener is cleared so the gone card holds no handler.
     */
    private fun updateAlarmError(show: Boolean) {
        if (show) {
            cardViewAlarmsError.visibility = View.VISIBLE
            cardViewAlarmsError.setOnClickListener {
                PermissionDialogFragment.newInstance(PermissionType.PERMISSION_ALARM)
                    .show(childFragmentManager, PERMISSION_DIALOG_TAG)
            }
        } else {
            cardViewAlarmsError.visibility = View.GONE
            cardViewAlarmsError.setOnClickListener(null)
        }
    }

    /**
     * Same pattern as the alarm card, for the notification permission.
     */
    private fun updateNotificationPermissionError(show: Boolean) {
        if (show) {
            cardViewNotifPermissionError.visibility = View.VISIBLE
            cardViewNotifPermissionError.setOnClickListener {
                PermissionDialogFragment.newInstance(PermissionType.PERMISSION_NOTIFICATION)
                    .show(childFragmentManager, PERMISSION_DIALOG_TAG)
            }
        } else {
            cardViewNotifPermissionError.visibility = View.GONE
            cardViewNotifPermissionError.setOnClickListener(null)
        }
    }

    /**
     * Same pattern, for notifications that are turned off for the app.
     */
    private fun updateNotificationDisabledError(show: Boolean) {
        if (show) {
            cardViewNotifDisabledError.visibility = View.VISIBLE
            cardViewNotifDisabledError.setOnClickListener {
                PermissionDialogFragment.newInstance(PermissionType.PERMISSION_NOTIFICATION_ENABLED)
                    .show(childFragmentManager, PERMISSION_DIALOG_TAG)
            }
        } else {
            cardViewNotifDisabledError.visibility = View.GONE
            cardViewNotifDisabledError.setOnClickListener(null)
        }
    }

    /**
     * All buttons are reset to unselected first, so only the stored type ends up highlighted. OFF
     * hides all four cards. SILENT and DEFAULT show the silent, snooze and time cards but not
     * adhan. ADHAN shows all four.
     */
    private fun updateNotificationTypeButtons() {
        buttonNotificationOff.setBackgroundColor(backgroundColor)
        buttonNotificationSilent.setBackgroundColor(backgroundColor)
        buttonNotificationDefault.setBackgroundColor(backgroundColor)
        buttonNotificationAdhan.setBackgroundColor(backgroundColor)
        buttonNotificationOff.iconTint = colorStateListDefault
        buttonNotificationSilent.iconTint = colorStateListDefault
        buttonNotificationDefault.iconTint = colorStateListDefault
        buttonNotificationAdhan.iconTint = colorStateListDefault

        when (viewModel.getNotificationType()) {
            NotificationType.OFF -> {
                buttonNotificationOff.setBackgroundColor(primaryColor)
                buttonNotificationOff.iconTint = whiteTint
                cardViewTimeAdjustSettings.visibility = View.GONE
                cardViewSnoozeSettings.visibility = View.GONE
                cardViewSilentSettings.visibility = View.GONE
                cardViewAdhan.visibility = View.GONE
            }
            NotificationType.SILENT -> {
                buttonNotificationSilent.setBackgroundColor(primaryColor)
                buttonNotificationSilent.iconTint = whiteTint
                cardViewSilentSettings.visibility = View.VISIBLE
                cardViewSnoozeSettings.visibility = View.VISIBLE
                cardViewTimeAdjustSettings.visibility = View.VISIBLE
                cardViewAdhan.visibility = View.GONE
            }
            NotificationType.DEFAULT -> {
                buttonNotificationDefault.setBackgroundColor(primaryColor)
                buttonNotificationDefault.iconTint = whiteTint
                cardViewSilentSettings.visibility = View.VISIBLE
                cardViewSnoozeSettings.visibility = View.VISIBLE
                cardViewTimeAdjustSettings.visibility = View.VISIBLE
                cardViewAdhan.visibility = View.GONE
            }
            NotificationType.ADHAN -> {
                buttonNotificationAdhan.setBackgroundColor(primaryColor)
                buttonNotificationAdhan.iconTint = whiteTint
                cardViewAdhan.visibility = View.VISIBLE
                cardViewSilentSettings.visibility = View.VISIBLE
                cardViewSnoozeSettings.visibility = View.VISIBLE
                cardViewTimeAdjustSettings.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Public so that callers can put the prayer index under this key in the fragment's
         * arguments.
         */
        const val VALUE_PRAYER_INDEX = "tag_prayer_index"
        private const val TAG_ADHAN_FRAGMENT = "TAG_ADHAN_FRAGMENT"
        /**
         * Key the permission result listener waits on; results posted under any other key are not
         * seen here.
         */
        private const val PERMISSION_REQUEST_RESULT_KEY = "PERMISSION_REQUEST"
        private const val PERMISSION_DIALOG_TAG = "PERMISSION_DIALOG_FRAGMENT"
        private const val MIN_PRAYER_INDEX = 0
        /**
         * Largest time offset in minutes, in either direction.
         */
        private const val MAX_ADJUST = 60
        private const val SAVE_ANIM_DELAY_MS = 150L
        /**
         * 0.5 dims type buttons blocked by a missing permission; 0.2 dims a setting whose switch
         * is off.
         */
        private const val ALPHA_DISABLED = 0.5f
        private const val ALPHA_SETTING_DISABLED = 0.2f
        private const val ALPHA_ENABLED = 1.0f
    }
}
