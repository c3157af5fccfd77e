/*
 * Serves many settings screens through one object that implements five listener interfaces; the
 * int given at construction and the method called together pick the action. Each branch casts the
 * held fragment to the screen type it needs, so a mismatched pairing throws ClassCastException.
 * Lower slider values only relabel the slider or change live playback volume, while upper slider
 * values persist: calculation values go to shared preferences followed by a settingsChanged event,
 * and sound volumes go into AlarmSettings followed by a preview. The other methods handle clicks,
 * toggles and counters by navigating, opening a time picker, or writing to view models and
 * preferences.
 */
package app.alarm;

import android.os.Bundle;
import android.widget.TextView;

import app.animation.AnimatedFragment;
import app.calendar.ClickHandler;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import app.hijri.HijriSettingsViewModel;
import app.location.AutoLocationManager;
import app.model.AlarmSettings;
import app.navigation.NavControllerExt;
import app.prayer2.CalculationSettings;
import app.settings2.ActionListener;
import app.settings2.OnCounterChangeListener;
import app.settings2.OnFloatValueListener;
import app.settings2.OnToggleListener;
import app.settings2.SelectionListener;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import androidx.navigation.fragment.NavHostFragment;
import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmDnD;
import com.welredex.settings.alarms.FragmentAlarmDnDDuration;
import com.welredex.settings.alarms.FragmentAlarmDnDStartTime;
import com.welredex.settings.alarms.FragmentAlarmReminder;
import com.welredex.settings.alarms.FragmentAlarmSnooze;
import com.welredex.settings.alarms.FragmentAlarmSound;
import com.welredex.settings.alarms.FragmentAlarmTimeAdjust;
import com.welredex.settings.calculationsettings.FragmentCalculationMethodCustom;
import com.welredex.settings.display.FragmentDisplaySettings;
import com.welredex.settings.hijricalendar.FragmentHijriSettings;
import com.welredex.settings.location.FragmentLocationSettings;
import com.welredex.settings.settingsview.SettingsViewWithSlider;
import settings.CalculationPrefs;
import settings.DisplayPrefs;
import settings.HijriPrefs;

public final class SettingsActionListener implements ActionListener, OnCounterChangeListener, OnFloatValueListener, SelectionListener, OnToggleListener {
    // Selects which listener body runs for the wrapped fragment.
    public final int i;
    /**
     * Held as the shared base type; the same code means different screens in different methods,
     * for example code 0 is the custom calculation screen for slider values but the do-not-disturb
     * screen for clicks and the display screen for toggles.
     */
    public final AnimatedFragment fragment;

    public SettingsActionListener(AnimatedFragment animatedFragment, int i) {
        this.i = i;
        this.fragment = animatedFragment;
    }

    @Override
    public void onLowerValueChanged(final float f) {
        // Lower-value callbacks save nothing: codes 0 to 2 relabel an angle slider with the
        // fragment's degree formatting, code 3 relabels the Isha time slider, and other codes set
        // the player volume directly.
        switch (this.i) {
            case 0:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom = (FragmentCalculationMethodCustom) this.fragment;
                final SettingsViewWithSlider settingsViewWithSlider = fragmentCalculationMethodCustom.settingsViewFajrAngle;
                // Each slider view field must already be set up by the fragment; a null one throws
                // UninitializedPropertyAccessException and the label is left unchanged.
                if (settingsViewWithSlider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsViewFajrAngle");
                    throw null;
                }
                settingsViewWithSlider.setLabelText(fragmentCalculationMethodCustom.formatDegrees(f));
                return;
            case 1:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom2 = (FragmentCalculationMethodCustom) this.fragment;
                final SettingsViewWithSlider settingsViewWithSlider2 = fragmentCalculationMethodCustom2.settingsViewMaghribAngle;
                if (settingsViewWithSlider2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsViewMaghribAngle");
                    throw null;
                }
                settingsViewWithSlider2.setLabelText(fragmentCalculationMethodCustom2.formatDegrees(f));
                return;
            case 2:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom3 = (FragmentCalculationMethodCustom) this.fragment;
                final SettingsViewWithSlider settingsViewWithSlider3 = fragmentCalculationMethodCustom3.settingsViewIshaAngle;
                if (settingsViewWithSlider3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsViewIshaAngle");
                    throw null;
                }
                settingsViewWithSlider3.setLabelText(fragmentCalculationMethodCustom3.formatDegrees(f));
                return;
            case 3:
                final SettingsViewWithSlider settingsViewWithSlider4 = ((FragmentCalculationMethodCustom) this.fragment).settingsViewIshaTime;
                if (settingsViewWithSlider4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsViewIshaTime");
                    throw null;
                }
                // The cast truncates toward zero, so a value of 12.9 is shown as 12.
                settingsViewWithSlider4.setLabelText(String.valueOf((int) f));
                return;
            default:
                final FragmentAlarmSound fragmentAlarmSound = (FragmentAlarmSound) this.fragment;
                // Volume is truncated the same way, so 7.6 becomes 7 before it reaches the player.
                fragmentAlarmSound.getViewModel().alarmPlayer.applyVolume((int) f);
                return;
        }
    }

    @Override
    public void onClick() {
        // Codes 0 and 1 open the do-not-disturb start time and duration screens; every other code
        // opens a time picker on the alarm time adjust screen.
        switch (this.i) {
            case 0:
                NavControllerExt.navigateSafely(NavHostFragment.findNavController((FragmentAlarmDnD) this.fragment),
                        R.id.nav_fragment_alarm_dnd, R.id.action_navigate_dnd_start_time, null);
                return;
            case 1:
                NavControllerExt.navigateSafely(NavHostFragment.findNavController((FragmentAlarmDnD) this.fragment),
                        R.id.nav_fragment_alarm_dnd, R.id.action_navigate_dnd_duration, null);
                return;
            default:
                FragmentAlarmTimeAdjust fragmentAlarmTimeAdjust = (FragmentAlarmTimeAdjust) this.fragment;
                AlarmSettings alarmSettings = fragmentAlarmTimeAdjust.getViewModel().alarmSettings;
                if (alarmSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                // timeExact is split as a minute count: 330 gives hour 330 / 60 = 5 here and
                // minute 330 % 60 = 30 below.
                final int n = alarmSettings.timeExact / 60;
                AlarmSettings alarmSettings2 = fragmentAlarmTimeAdjust.getViewModel().alarmSettings;
                if (alarmSettings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                final int n2 = (alarmSettings2.timeExact % 60) % 60;
                // A 24-hour picker when the user's 24-hour setting is on, else 12-hour. The
                // single-space text is used as the title.
                MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                        .setTimeFormat(fragmentAlarmTimeAdjust.getViewModel().timeZoneProvider.is24HourFormat() ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
                        .setHour(n)
                        .setMinute(n2 % 60)
                        .setTitleText(" ")
                        .setTheme(R.style.TimePickerTheme)
                        .build();
                // The fixed tag names the picker within the child fragment manager, which is tied
                // to this fragment.
                timePicker.show(fragmentAlarmTimeAdjust.getChildFragmentManager(), "FragmentAlarmTimeAdjust_TAG_TIME_PICKER");
                // The confirm listener is a ClickHandler with code 1 holding both the fragment and
                // the picker, so confirming hands the picker to that handler.
                timePicker.addOnPositiveButtonClickListener(new ClickHandler(1, fragmentAlarmTimeAdjust, timePicker));
                return;
        }
    }

    @Override
    public void onToggled(boolean z) {
        // For code 0 the two directions take different paths: turning on defers to the fragment's
        // handleLockscreenToggle, while turning off sets notification enabled to false on the
        // analytics repository directly.
        switch (this.i) {
            case 0:
                if (z) {
                    FragmentDisplaySettings fragmentDisplaySettings = (FragmentDisplaySettings) this.fragment;
                    fragmentDisplaySettings.handleLockscreenToggle();
                } else {
                    FragmentDisplaySettings fragmentDisplaySettings2 = (FragmentDisplaySettings) this.fragment;
                    fragmentDisplaySettings2.getViewModel().getAnalyticsRepository().setNotificationEnabled(false);
                }
                return;
            case 1:
                // The 24-hour flag is saved with apply, which writes to disk later, and the label
                // is updated from z rather than by reading the preference back.
                FragmentDisplaySettings fragmentDisplaySettings3 = (FragmentDisplaySettings) this.fragment;
                ((DisplayPrefs) fragmentDisplaySettings3.getViewModel().getQuoteRepository().getPrefs()).getPreferences().edit().putBoolean("PREF_USE_24_HOUR_FORMAT", z).apply();
                fragmentDisplaySettings3.update24HourLabel(z);
                return;
            default:
                // Code 2 and any other code pass the auto time zone flag to the location
                // repository as given.
                final FragmentLocationSettings fragmentLocationSettings = (FragmentLocationSettings) this.fragment;
                ((AutoLocationManager) fragmentLocationSettings.getViewModel().getLocationRepository()).setAutoTimeZoneEnabled(z);
                return;
        }
    }

    @Override
    public void onValueChanged(final int i) {
        // Counter values go straight on: codes 0 to 3 forward the integer to a view model setter,
        // code 4 stores it as the alarm time offset and redraws the adjusted time, and other codes
        // save the Hijri adjustment.
        switch (this.i) {
            case 0:
                final FragmentAlarmDnDDuration fragmentAlarmDnDDuration = (FragmentAlarmDnDDuration) this.fragment;
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(i);
                return;
            case 1:
                final FragmentAlarmDnDStartTime fragmentAlarmDnDStartTime = (FragmentAlarmDnDStartTime) this.fragment;
                fragmentAlarmDnDStartTime.getViewModel().setRepeatCount(i);
                return;
            case 2:
                final FragmentAlarmReminder fragmentAlarmReminder = (FragmentAlarmReminder) this.fragment;
                fragmentAlarmReminder.getViewModel().setMinuteOffset(i);
                return;
            case 3:
                final FragmentAlarmSnooze fragmentAlarmSnooze = (FragmentAlarmSnooze) this.fragment;
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(i);
                return;
            case 4:
                final FragmentAlarmTimeAdjust fragmentAlarmTimeAdjust = (FragmentAlarmTimeAdjust) this.fragment;
                AlarmSettings alarmSettings = fragmentAlarmTimeAdjust.getViewModel().alarmSettings;
                if (alarmSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                // The offset is stored before formatAlarmTime runs, so the text is built with the
                // new offset already in place.
                alarmSettings.timeOffset = i;
                TextView textView = fragmentAlarmTimeAdjust.textViewTimeAdjusted;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewTimeAdjusted");
                    throw null;
                }
                textView.setText(fragmentAlarmTimeAdjust.getViewModel().formatAlarmTime());
                return;
            default:
                final FragmentHijriSettings fragmentHijriSettings = (FragmentHijriSettings) this.fragment;
                HijriSettingsViewModel viewModel = fragmentHijriSettings.getViewModel();
                // apply updates the in-memory preference values immediately and writes to disk
                // later, so any read of hijri_adj made by updateHijriDate already sees the new
                // adjustment.
                viewModel.getHijriSettings().getPreferences().edit().putInt("hijri_adj", i).apply();
                viewModel.updateHijriDate();
                return;
        }
    }

    @Override
    public void onUpperValueChanged(final float f) {
        // Unit.INSTANCE is the payload of every settingsChanged event; only the event itself
        // carries meaning.
        Unit settingsSaved = Unit.INSTANCE;
        int i2 = this.i;
        AnimatedFragment animatedFragment = this.fragment;
        // Codes 0 to 2 save an angle as a float under its own key, and code 3 saves Isha minutes
        // as an int truncated from the slider, so 90.7 becomes 90.
        switch (i2) {
            case 0:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom = (FragmentCalculationMethodCustom) animatedFragment;
                CalculationSettings calculationSettings = fragmentCalculationMethodCustom.getViewModel().settingsRepository;
                ((CalculationPrefs) calculationSettings.prefs).sharedPreferences.edit().putFloat("custom_fajr_angle", f).apply();
                // The event is sent after the preference edit, so a subscriber reacting to it
                // reads the new value from memory.
                calculationSettings.settingsChanged.onNext(settingsSaved);
                return;
            case 1:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom2 = (FragmentCalculationMethodCustom) animatedFragment;
                CalculationSettings calculationSettings2 = fragmentCalculationMethodCustom2.getViewModel().settingsRepository;
                ((CalculationPrefs) calculationSettings2.prefs).sharedPreferences.edit().putFloat("custom_maghrib_angle", f).apply();
                calculationSettings2.settingsChanged.onNext(settingsSaved);
                return;
            case 2:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom3 = (FragmentCalculationMethodCustom) animatedFragment;
                CalculationSettings calculationSettings3 = fragmentCalculationMethodCustom3.getViewModel().settingsRepository;
                ((CalculationPrefs) calculationSettings3.prefs).sharedPreferences.edit().putFloat("custom_isha_angle", f).apply();
                calculationSettings3.settingsChanged.onNext(settingsSaved);
                return;
            case 3:
                final FragmentCalculationMethodCustom fragmentCalculationMethodCustom4 = (FragmentCalculationMethodCustom) animatedFragment;
                CalculationSettings calculationSettings4 = fragmentCalculationMethodCustom4.getViewModel().settingsRepository;
                ((CalculationPrefs) calculationSettings4.prefs).sharedPreferences.edit().putInt("custom_isha_minutes", (int) f).apply();
                calculationSettings4.settingsChanged.onNext(settingsSaved);
                return;
            default:
                final FragmentAlarmSound fragmentAlarmSound = (FragmentAlarmSound) animatedFragment;
                final int i7 = (int) f;
                MediaSettingsType mediaSettingsType = fragmentAlarmSound.mediaSettingsType;
                // mediaSettingsType must be set before the slider is used; a null value throws
                // before any volume changes.
                if (mediaSettingsType == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mediaSettingsType");
                    throw null;
                }
                int ordinal = mediaSettingsType.ordinal();
                // Ordinal 0 sets the alarm volume and previews TYPE_ALARM, ordinal 1 sets
                // reminderVolume and previews TYPE_REMINDER, and any other ordinal does nothing.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        AlarmSettingsViewModel alarmSettingsViewModel = fragmentAlarmSound.getViewModel();
                        AlarmSettings alarmSettings = alarmSettingsViewModel.alarmSettings;
                        if (alarmSettings == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                            throw null;
                        }
                        alarmSettings.reminderVolume = i7;
                        alarmSettingsViewModel.previewSound(MediaSettingsType.TYPE_REMINDER);
                    }
                } else {
                    AlarmSettingsViewModel alarmSettingsViewModel2 = fragmentAlarmSound.getViewModel();
                    AlarmSettings alarmSettings2 = alarmSettingsViewModel2.alarmSettings;
                    if (alarmSettings2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                        throw null;
                    }
                    alarmSettings2.volume = i7;
                    alarmSettingsViewModel2.previewSound(MediaSettingsType.TYPE_ALARM);
                }
                return;
        }
    }
}
