/*
 * Handles the toggles on the snooze screen. Indexes 0 to 4 choose a fixed snooze duration, and any
 * other index is the main snooze switch. A duration row stores its value through the view model
 * and then calls updateSnoozeSelection. The main switch writes snoozeEnabled into the shared
 * AlarmSettings and then shows or hides the duration rows.
 */
package app.alarm;

import android.view.View;

import app.model.AlarmSettings;
import app.settings2.OnToggleListener;
import com.welredex.settings.alarms.FragmentAlarmSnooze;

public final class SnoozeDurationListener implements OnToggleListener {
    public final int durationIndex;
    public final FragmentAlarmSnooze snoozeFragment;

    public SnoozeDurationListener(FragmentAlarmSnooze fragmentAlarmSnooze, int index) {
        this.durationIndex = index;
        this.snoozeFragment = fragmentAlarmSnooze;
    }

    @Override // app.settings2.OnToggleListener
    public final void onToggled(boolean isChecked) {
        int index = this.durationIndex;
        FragmentAlarmSnooze fragmentAlarmSnooze = this.snoozeFragment;
        switch (index) {
            // Index to value is 0→5, 1→10, 2→15, 3→30 and 4→20; setSnoozeDuration is called
            // whatever isChecked is.
            case 0:
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(5);
                fragmentAlarmSnooze.updateSnoozeSelection();
                return;
            case 1:
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(10);
                fragmentAlarmSnooze.updateSnoozeSelection();
                return;
            case 2:
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(15);
                fragmentAlarmSnooze.updateSnoozeSelection();
                return;
            case 3:
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(30);
                fragmentAlarmSnooze.updateSnoozeSelection();
                return;
            case 4:
                fragmentAlarmSnooze.getViewModel().setSnoozeDuration(20);
                fragmentAlarmSnooze.updateSnoozeSelection();
                return;
            default:
                AlarmSettings alarmSettings = fragmentAlarmSnooze.getViewModel().alarmSettings;
                // Any index of 5 or more, or a negative index, lands here.
                alarmSettings.snoozeEnabled = isChecked;
                // The header and all duration rows are shown only when isSilent() is true;
                // otherwise they are gone even with snooze on.
                if (isChecked) {
                    // isSilent is read once and reused, so the header and every duration row get
                    // the same visibility.
                    boolean isSilent = fragmentAlarmSnooze.getViewModel().isSilent();
                    View view = fragmentAlarmSnooze.textViewHeaderDuration;
                    view.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    View snoozeDuration5 = fragmentAlarmSnooze.settingsViewSnoozeDuration5;
                    snoozeDuration5.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    View snoozeDuration10 = fragmentAlarmSnooze.settingsViewSnoozeDuration10;
                    snoozeDuration10.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    View snoozeDuration15 = fragmentAlarmSnooze.settingsViewSnoozeDuration15;
                    snoozeDuration15.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    View snoozeDuration30 = fragmentAlarmSnooze.settingsViewSnoozeDuration30;
                    snoozeDuration30.setVisibility(isSilent ? View.VISIBLE : View.GONE);
                    View snoozeDurationCustom = fragmentAlarmSnooze.settingsViewSnoozeDurationCustom;
                    snoozeDurationCustom.setVisibility(!isSilent ? View.GONE : View.VISIBLE);
                    // The selection is refreshed only after the rows' visibility has been set.
                    fragmentAlarmSnooze.updateSnoozeSelection();
                    return;
                }
                // When snooze is turned off, hideDurationViews runs whatever isSilent returns.
                fragmentAlarmSnooze.hideDurationViews();
                return;
        }
    }
}
