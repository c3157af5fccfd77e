/*
 * Handles taps on the alarm settings screen, with the int given at construction choosing one of
 * nine actions: code 0 goes back through the host activity's back-press dispatcher, code 1 opens
 * the alarm time adjustment screen, and the rest pick a weekday. Each weekday action stores the
 * day in the fragment's view model and then sets the settings' visibility from the model's weekly
 * flag. Those two calls share that view model state and must run in that order.
 */
package app.alarm;

import android.view.View;

import androidx.activity.OnBackPressedDispatcher;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;
import app.model.AlarmDay;
import app.navigation.NavControllerExt;
import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmSettings;

public final class AlarmSettingsClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int i;
    /**
     * Fragment that every case acts on through its activity, navigation controller or view model;
     * if it is null, each case throws at its null check before doing anything.
     */
    public final FragmentAlarmSettings fragment;

    public AlarmSettingsClickListener(FragmentAlarmSettings fragmentAlarmSettings, int i) {
        this.i = i;
        this.fragment = fragmentAlarmSettings;
    }

    @Override
    public final void onClick(View view) {
        // Codes 2 to 7 map to Sunday through Friday in order; every other value, including 8 and
        // any negative or larger number, falls to Saturday, so an unexpected code selects
        // Saturday.
        switch (this.i) {
            case 0:
                FragmentAlarmSettings fragmentAlarmSettings = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings, "this$0");
                androidx.activity.ComponentActivity activity = fragmentAlarmSettings.getActivity();
                // getActivity returns null when the fragment is not attached, and the dispatcher
                // is checked as well, so a click arriving then does nothing instead of throwing.
                if (activity != null) {
                    OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                    if (onBackPressedDispatcher != null) {
                        onBackPressedDispatcher.onBackPressed();
                    }
                }
                return;
            case 1:
                FragmentAlarmSettings fragmentAlarmSettings2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings2, "this$0");
                // Navigation goes through navigateSafely with the settings destination id, the
                // action id and no argument bundle.
                NavControllerExt.navigateSafely(NavHostFragment.findNavController(fragmentAlarmSettings2), R.id.nav_fragment_alarm_settings, R.id.action_navigate_alarm_time_adjust, null);
                return;
            case 2:
                FragmentAlarmSettings fragmentAlarmSettings3 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings3, "this$0");
                fragmentAlarmSettings3.getViewModel().setDay(AlarmDay.SUNDAY);
                // isWeekly is read after setDay, so the visibility reflects whatever setDay
                // changed; reading it first could apply the state from before the change.
                fragmentAlarmSettings3.setSettingsVisible(fragmentAlarmSettings3.getViewModel().isWeekly());
                return;
            case 3:
                FragmentAlarmSettings fragmentAlarmSettings4 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings4, "this$0");
                fragmentAlarmSettings4.getViewModel().setDay(AlarmDay.MONDAY);
                fragmentAlarmSettings4.setSettingsVisible(fragmentAlarmSettings4.getViewModel().isWeekly());
                return;
            case 4:
                FragmentAlarmSettings fragmentAlarmSettings5 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings5, "this$0");
                fragmentAlarmSettings5.getViewModel().setDay(AlarmDay.TUESDAY);
                fragmentAlarmSettings5.setSettingsVisible(fragmentAlarmSettings5.getViewModel().isWeekly());
                return;
            case 5:
                FragmentAlarmSettings fragmentAlarmSettings6 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings6, "this$0");
                fragmentAlarmSettings6.getViewModel().setDay(AlarmDay.WEDNESDAY);
                fragmentAlarmSettings6.setSettingsVisible(fragmentAlarmSettings6.getViewModel().isWeekly());
                return;
            case 6:
                FragmentAlarmSettings fragmentAlarmSettings7 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings7, "this$0");
                fragmentAlarmSettings7.getViewModel().setDay(AlarmDay.THURSDAY);
                fragmentAlarmSettings7.setSettingsVisible(fragmentAlarmSettings7.getViewModel().isWeekly());
                return;
            case 7:
                FragmentAlarmSettings fragmentAlarmSettings8 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings8, "this$0");
                fragmentAlarmSettings8.getViewModel().setDay(AlarmDay.FRIDAY);
                fragmentAlarmSettings8.setSettingsVisible(fragmentAlarmSettings8.getViewModel().isWeekly());
                return;
            default:
                FragmentAlarmSettings fragmentAlarmSettings9 = this.fragment;
                Intrinsics.checkNotNullParameter(fragmentAlarmSettings9, "this$0");
                fragmentAlarmSettings9.getViewModel().setDay(AlarmDay.SATURDAY);
                fragmentAlarmSettings9.setSettingsVisible(fragmentAlarmSettings9.getViewModel().isWeekly());
                return;
        }
    }
}
