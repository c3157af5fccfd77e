/*
 * Applies a fixed repeat count from a toggle on the do-not-disturb start time screen: the int
 * given at construction picks the count, which is stored in the fragment's view model before the
 * fragment refreshes its selection.
 */
package app.alarm;

import com.welredex.settings.alarms.FragmentAlarmDnDStartTime;

import app.settings2.OnToggleListener;

public final class DnDStartTimeListener implements OnToggleListener {
    // Selects which repeat count this listener applies.
    public final int i;
    public final FragmentAlarmDnDStartTime fragment;

    public DnDStartTimeListener(FragmentAlarmDnDStartTime fragmentAlarmDnDStartTime, int i) {
        this.i = i;
        this.fragment = fragmentAlarmDnDStartTime;
    }

    @Override
    public final void onToggled(boolean z) {
        FragmentAlarmDnDStartTime fragmentAlarmDnDStartTime = this.fragment;
        // The toggle state is ignored; codes 0, 1 and 2 set 2, 5 and 10 repeats, and code 3 or any
        // other value sets 3.
        switch (this.i) {
            case 0:
                fragmentAlarmDnDStartTime.getViewModel().setRepeatCount(2);
                fragmentAlarmDnDStartTime.updateSelection();
                return;
            case 1:
                fragmentAlarmDnDStartTime.getViewModel().setRepeatCount(5);
                fragmentAlarmDnDStartTime.updateSelection();
                return;
            case 2:
                fragmentAlarmDnDStartTime.getViewModel().setRepeatCount(10);
                fragmentAlarmDnDStartTime.updateSelection();
                return;
            default:
                fragmentAlarmDnDStartTime.getViewModel().setRepeatCount(3);
                fragmentAlarmDnDStartTime.updateSelection();
                return;
        }
    }
}
