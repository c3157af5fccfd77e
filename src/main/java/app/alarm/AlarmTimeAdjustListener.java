/*
 * Listens for a toggle and maps its fixed type number to an alarm time adjustment. It stores that
 * adjustment in the fragment's view model and then asks the fragment to refresh its selection.
 * Type 0 sets NONE, type 1 sets OFFSET, and every other value sets EXACT.
 */
package app.alarm;

import app.model.AdjustmentType;
import app.settings2.OnToggleListener;

import com.welredex.settings.alarms.FragmentAlarmTimeAdjust;

public final class AlarmTimeAdjustListener implements OnToggleListener {
    // Selects which adjustment type this listener applies.
    public final int type;
    public final FragmentAlarmTimeAdjust fragment;

    public AlarmTimeAdjustListener(FragmentAlarmTimeAdjust fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onToggled(boolean checked) {
        int i = this.type;
        FragmentAlarmTimeAdjust fragmentAlarmTimeAdjust = this.fragment;
        switch (i) {
            case 0: {
                int requestCode = FragmentAlarmTimeAdjust.requestCode;
                fragmentAlarmTimeAdjust.getViewModel().setAdjustment(AdjustmentType.NONE);
                fragmentAlarmTimeAdjust.updateSelection();
                return;
            }
            case 1: {
                int requestCode = FragmentAlarmTimeAdjust.requestCode;
                fragmentAlarmTimeAdjust.getViewModel().setAdjustment(AdjustmentType.OFFSET);
                fragmentAlarmTimeAdjust.updateSelection();
                return;
            }
            default: {
                int requestCode = FragmentAlarmTimeAdjust.requestCode;
                fragmentAlarmTimeAdjust.getViewModel().setAdjustment(AdjustmentType.EXACT);
                fragmentAlarmTimeAdjust.updateSelection();
                return;
            }
        }
    }
}
