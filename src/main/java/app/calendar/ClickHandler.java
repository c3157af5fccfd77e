/*
 * Runs seven click behaviours through one listener: the action code picks a branch, and the two
 * payload objects are cast to the types that branch needs. The branches move the calendar
 * selection and publish the chosen day, or store an alarm time from a time picker, or advance the
 * feedback flipper. Others collapse a search view or go back, open a region's time zone list, or
 * save a chosen time zone before returning to location settings. Every branch ends in a return, so
 * one branch runs per click.
 */
package app.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.alarm.AlarmSettingsViewModel;
import app.feedback.FeedbackDialogFragment;
import app.model.AlarmSettings;
import app.model.HijriDate;
import app.model.TimeZoneInfo;
import app.location.AutoLocationManager;
import app.navigation.NavControllerExt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import kotlin.Pair;
import app.state.RegionListHolder;
import app.state.RegionViewHolder;
import app.state.TimeZoneItem;
import app.state.TimeZoneListHolder;
import app.state.TimeZoneViewHolder;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.view.CalendarView;
import com.welredex.islamprayertime.R;
import com.welredex.settings.alarms.FragmentAlarmTimeAdjust;
import com.welredex.settings.timezone.FragmentRegionList;
import com.welredex.settings.timezone.FragmentTimeZoneList;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.TimeZone;
import settings.LocationPrefs;

public final class ClickHandler implements View.OnClickListener {
    // selects which of the click handlers below this listener runs
    public final int action;
    /**
     * Payloads whose types depend on action: the day holder and binder for 0, the fragment and
     * time picker for 1, and the flipper and feedback fragment for 2. They are the search view and
     * list fragment for 3 and 4, and a list holder plus row holder for 5 and the default. A
     * mismatch throws ClassCastException on click.
     */
    public final Object first;
    public final Object second;

    public ClickHandler(int action, Object first, Object second) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object second = this.second;
        Object first = this.first;
        // Any action other than 0 through 5 runs the time zone row branch.
        switch (action) {
            case 0:
                {
                    CalendarDayViewHolder holder = (CalendarDayViewHolder) first;
                    CalendarDayBinder binder = (CalendarDayBinder) second;
                    // A cell whose date was never converted, because it was never bound as a day
                    // of the shown month, ignores the click.
                    if (holder.dayEvents != null) {
                        CalendarDay calendarDay = holder.getCalendarDay();
                        HijriDate dayEvents = holder.dayEvents;
                        CalendarController state = binder.state;
                        LocalDate currentDate = state.currentDate;
                        LocalDate clickedDate = calendarDay.getDate();
                        // Clicking the day that is already selected, or a day from a neighbouring
                        // month, leaves the selection unchanged.
                        if (!Objects.equals(currentDate, clickedDate)) {
                            DayPosition monthDate = DayPosition.MonthDate;
                            if (calendarDay.getPosition() == monthDate) {
                                LocalDate previousDate = state.currentDate;
                                // The new date is stored before notifying, so the rebinds
                                // triggered below already see it; the old date is kept so it can
                                // be restyled.
                                state.currentDate = clickedDate;
                                CalendarView calendarView = state.calendarView;
                                // Both dates are refreshed: the clicked cell gains the selected
                                // background, and the previous one loses it or turns back into the
                                // initial-date outline.
                                calendarView.notifyDateChanged(clickedDate);
                                calendarView.notifyDateChanged(previousDate);
                                CalendarFragmentHolder handler = state.holder;
                                CalendarViewModel viewModel = handler.calendar.getViewModel();
                                ZonedDateTime time = clickedDate.atStartOfDay(ZoneId.systemDefault());
                                // The start of the clicked day in the system zone, together with
                                // its converted Hijri date, is published to the calendar view
                                // model.
                                viewModel.publishDay(time, dayEvents);
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    FragmentAlarmTimeAdjust fragment = (FragmentAlarmTimeAdjust) first;
                    com.google.android.material.timepicker.MaterialTimePicker picker =
                            (com.google.android.material.timepicker.MaterialTimePicker) second;
                    AlarmSettingsViewModel viewModel = fragment.getViewModel();
                    // The value is stored as hour mod 24 times 60 plus minute. For example, hour
                    // 23 and minute 15 give 1395.
                    int minutes = picker.getHour() % 24 * 60 + picker.getMinute();
                    AlarmSettings alarmSettings = viewModel.alarmSettings;
                    // The computed value replaces the exact time on the shared settings object;
                    // the label is formatted afterwards, so it shows the new value.
                    alarmSettings.timeExact = minutes;
                    TextView textView = fragment.textViewTimeAdjusted;
                    textView.setText(fragment.getViewModel().formatAlarmTime());
                    return;
                }
            case 2:
                {
                    ViewAnimator animator = (ViewFlipper) first;
                    FeedbackDialogFragment fragment = (FeedbackDialogFragment) second;
                    // Moves the flipper to its next child, then records review status 1 in the
                    // feedback view model.
                    animator.showNext();
                    fragment.getViewModel().setReviewStatus(1);
                    return;
                }
            // Region list: an open search view is iconified, otherwise the press goes to the
            // activity's back dispatcher. Nothing happens when the fragment has no activity.
            case 3:
                {
                    SearchView searchView = (SearchView) first;
                    Fragment fragment = (FragmentRegionList) second;
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    } else {
                        ComponentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                            if (onBackPressedDispatcher != null) {
                                onBackPressedDispatcher.onBackPressed();
                            }
                        }
                    }
                    return;
                }
            // Same back handling as the region list branch, for the time zone list screen's search
            // view.
            case 4:
                {
                    SearchView searchView = (SearchView) first;
                    Fragment fragment = (FragmentTimeZoneList) second;
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    } else {
                        ComponentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                            if (onBackPressedDispatcher != null) {
                                onBackPressedDispatcher.onBackPressed();
                            }
                        }
                    }
                    return;
                }
            case 5:
                {
                    RegionListHolder onItemClickListener = (RegionListHolder) first;
                    RegionViewHolder holder = (RegionViewHolder) second;
                    // The pair holds the region code first and its display name second; both go
                    // into the navigation arguments under separate keys.
                    Pair pair = holder.selectedRegion;
                    NavController navController = NavHostFragment.findNavController(onItemClickListener.fragment);
                    Bundle bundle = new Bundle();
                    bundle.putString("TimeZoneListFragment_KEY_REGION_CODE", (String) pair.getFirst());
                    bundle.putString("TimeZoneListFragment_KEY_REGION_NAME", (String) pair.getSecond());
                    // Navigation goes through navigateSafely, with the region list given as the
                    // expected current destination.
                    NavControllerExt.navigateSafely(navController, R.id.nav_fragment_region_list, R.id.action_navigate_time_zone_list, bundle);
                    return;
                }
            default:
                {
                    TimeZoneListHolder onItemClickListener = (TimeZoneListHolder) first;
                    TimeZoneViewHolder holder = (TimeZoneViewHolder) second;
                    TimeZoneItem tzb = holder.item;
                    String zoneId = tzb.id;
                    FragmentTimeZoneList fragment = onItemClickListener.fragment;
                    AutoLocationManager repository = (AutoLocationManager) fragment.getViewModel().getRepository();
                    // fall back to the device zone when the chosen id is not valid
                    if (!AutoLocationManager.isValidZoneId(zoneId)) {
                        zoneId = TimeZone.getDefault().getID();
                    }
                    ((LocationPrefs) repository.locationPrefs).saveAutoTimeZoneId(zoneId);
                    TimeZoneInfo timeZoneInfo = new TimeZoneInfo(zoneId);
                    repository.timeZoneState.onNext(timeZoneInfo);
                    NavController navController = NavHostFragment.findNavController(fragment);
                    // Back to the location settings screen, which stays on the stack.
                    navController.popBackStack(R.id.nav_fragment_location_settings, false);
                    return;
                }
        }
    }
}
