/*
 * Writes reminder options from toggles on the alarm reminder screen, with the int given at
 * construction choosing the option. Codes 0 to 3 change fields of the view model's AlarmSettings
 * directly, and some of them then ask the fragment to redraw its visibility or mode. The remaining
 * codes set a minute offset through the view model and refresh the duration selection.
 */
package app.alarm;

import app.model.AlarmSettings;
import kotlin.jvm.internal.Intrinsics;
import app.settings2.OnToggleListener;
import com.welredex.settings.alarms.FragmentAlarmReminder;

public final class ReminderOptionListener implements OnToggleListener {
    // Selects which reminder option this listener changes.
    public final int i;
    public final FragmentAlarmReminder fragment;

    public ReminderOptionListener(FragmentAlarmReminder fragmentAlarmReminder, int i) {
        this.i = i;
        this.fragment = fragmentAlarmReminder;
    }

    @Override
    public final void onToggled(boolean z) {
        FragmentAlarmReminder fragmentAlarmReminder = this.fragment;
        switch (this.i) {
            case 0: {
                // Every case that touches alarmSettings needs it initialized first; a null value
                // throws before any field changes.
                AlarmSettings alarmSettings = fragmentAlarmReminder.getViewModel().alarmSettings;
                if (alarmSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                alarmSettings.reminderFullscreenEnabled = z;
                return;
            }
            case 1: {
                AlarmSettings alarmSettings = fragmentAlarmReminder.getViewModel().alarmSettings;
                if (alarmSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                    throw null;
                }
                alarmSettings.reminderEnabled = z;
                // The visibility refresh follows the write so the screen matches the new
                // reminderEnabled value.
                fragmentAlarmReminder.updateVisibility();
                return;
            }
            case 2:
                // Codes 2 and 3 work as a pair: only the switch being turned on writes
                // reminderUseDefault, true for code 2 and false for code 3, while turning one off
                // changes nothing, yet both refresh the mode display.
                if (z) {
                    AlarmSettings alarmSettings = fragmentAlarmReminder.getViewModel().alarmSettings;
                    if (alarmSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                        throw null;
                    }
                    alarmSettings.reminderUseDefault = true;
                }
                fragmentAlarmReminder.updateReminderMode();
                return;
            case 3:
                if (z) {
                    AlarmSettings alarmSettings = fragmentAlarmReminder.getViewModel().alarmSettings;
                    if (alarmSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("alarmSettings");
                        throw null;
                    }
                    alarmSettings.reminderUseDefault = false;
                }
                fragmentAlarmReminder.updateReminderMode();
                return;
            // Codes 4 to 7 set offsets of 5, 10, 15 and 30 minutes whatever z is; code 8 and any
            // other unlisted value set 20.
            case 4:
                fragmentAlarmReminder.getViewModel().setMinuteOffset(5);
                fragmentAlarmReminder.updateDurationSelection();
                return;
            case 5:
                fragmentAlarmReminder.getViewModel().setMinuteOffset(10);
                fragmentAlarmReminder.updateDurationSelection();
                return;
            case 6:
                fragmentAlarmReminder.getViewModel().setMinuteOffset(15);
                fragmentAlarmReminder.updateDurationSelection();
                return;
            case 7:
                fragmentAlarmReminder.getViewModel().setMinuteOffset(30);
                fragmentAlarmReminder.updateDurationSelection();
                return;
            default:
                fragmentAlarmReminder.getViewModel().setMinuteOffset(20);
                fragmentAlarmReminder.updateDurationSelection();
                return;
        }
    }
}
