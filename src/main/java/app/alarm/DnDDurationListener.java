/*
 * Applies a fixed snooze length from a toggle on the do-not-disturb duration screen: the int given
 * at construction picks the minutes, which are stored through the fragment's view model before the
 * fragment refreshes which duration option shows as selected.
 */
package app.alarm;

import com.welredex.settings.alarms.FragmentAlarmDnDDuration;

import app.settings2.OnToggleListener;

public final class DnDDurationListener implements OnToggleListener {
    // Selects which duration this listener applies.
    public final int i;
    public final FragmentAlarmDnDDuration fragment;

    public DnDDurationListener(FragmentAlarmDnDDuration fragmentAlarmDnDDuration, int i) {
        this.i = i;
        this.fragment = fragmentAlarmDnDDuration;
    }

    @Override
    public final void onToggled(boolean z) {
        FragmentAlarmDnDDuration fragmentAlarmDnDDuration = this.fragment;
        // The toggle state is not read, so turning a switch off sets the same value as turning it
        // on. Codes 0 to 4 give 5, 10, 15, 30 and 60 minutes; code 5 and any other value give 20.
        switch (this.i) {
            case 0:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(5);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
            case 1:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(10);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
            case 2:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(15);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
            case 3:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(30);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
            case 4:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(60);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
            default:
                fragmentAlarmDnDDuration.getViewModel().setSnoozeMinutes(20);
                fragmentAlarmDnDDuration.updateDurationSelection();
                return;
        }
    }
}
