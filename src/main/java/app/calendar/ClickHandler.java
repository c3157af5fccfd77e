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
import preferences.AppPreferences;
import repository.SettingsRepository;
import app.state.RegionListHolder;
import app.state.RegionViewHolder;
import app.state.TimeZoneItem;
import app.state.TimeZoneListHolder;
import app.state.TimeZoneViewHolder;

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

/**
 * One listener class serves several screens. The action code decides how first and second are cast
 * and what a click does, so a mismatched pairing fails with a ClassCastException on click.
 */
public final class ClickHandler implements View.OnClickListener {
    // selects which of the click handlers below this listener runs
    public final int action;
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
        switch (action) {
            // Calendar day: first is the day holder and second is its binder.
            case 0:
                {
                    CalendarDayViewHolder holder = (CalendarDayViewHolder) first;
                    CalendarDayBinder binder = (CalendarDayBinder) second;
                    // dayEvents is only set when the cell is bound as a day of the shown month.
                    // Until then a click does nothing.
                    if (holder.dayEvents != null) {
                        b9.a_2 calendarDay = holder.getCalendarDay();
                        HijriDate dayEvents = holder.dayEvents;
                        CalendarController state = binder.state;
                        LocalDate currentDate = state.currentDate;
                        LocalDate clickedDate = calendarDay.x;
                        // Clicking the date that is already selected does nothing.
                        if (!Objects.equals(currentDate, clickedDate)) {
                            b9.c_2 monthDate = b9.c_2.MonthDate;
                            if (calendarDay.y == monthDate) {
                                // The old date is kept so that both the new and the old day cells
                                // are passed to the calendar view after the change.
                                LocalDate previousDate = state.currentDate;
                                state.currentDate = clickedDate;
                                CalendarView calendarView = state.calendarView;
                                CalendarView.q0(calendarView, clickedDate);
                                CalendarView.q0(calendarView, previousDate);
                                DateSelectionHandler handler = state.dateSelectionHandler;
                                CalendarViewModel viewModel = handler.fragment.getViewModel();
                                // The selection is sent as the start of that day in the device
                                // zone.
                                ZonedDateTime time = clickedDate.atStartOfDay(ZoneId.systemDefault());
                                viewModel.selectDate(time, dayEvents);
                            }
                        }
                    }
                    return;
                }
            // Alarm time: first is the adjust screen and second is the time picker.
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
                    // This writes straight into the view model's settings object, then refreshes
                    // the label from the view model so it shows the new value.
                    alarmSettings.timeExact = minutes;
                    TextView textView = fragment.textViewTimeAdjusted;
                    textView.setText(fragment.getViewModel().formatAlarmTime());
                    return;
                }
            // Feedback dialog: the flipper advances one page and the view model records page 1, so
            // the two must stay in step.
            case 2:
                {
                    ViewAnimator animator = (ViewFlipper) first;
                    FeedbackDialogFragment fragment = (FeedbackDialogFragment) second;
                    animator.showNext();
                    fragment.getViewModel().currentPage = 1;
                    return;
                }
            // Region list: depending on the search view's o0 flag, the search view is iconified or
            // the press goes to the activity's back dispatcher. Nothing happens when the fragment
            // has no activity.
            case 3:
                {
                    SearchView searchView = (SearchView) first;
                    Fragment fragment = (FragmentRegionList) second;
                    if (!searchView.o0) {
                        searchView.setIconified(true);
                    } else {
                        ComponentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                            if (onBackPressedDispatcher != null) {
                                onBackPressedDispatcher.c();
                            }
                        }
                    }
                    return;
                }
            // Time-zone list: same behaviour as the region list above.
            case 4:
                {
                    SearchView searchView = (SearchView) first;
                    Fragment fragment = (FragmentTimeZoneList) second;
                    if (!searchView.o0) {
                        searchView.setIconified(true);
                    } else {
                        ComponentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
                            if (onBackPressedDispatcher != null) {
                                onBackPressedDispatcher.c();
                            }
                        }
                    }
                    return;
                }
            // Region row: the region code and name are passed to the time-zone list under fixed
            // keys, which must match the keys read there.
            case 5:
                {
                    RegionListHolder onItemClickListener = (RegionListHolder) first;
                    RegionViewHolder holder = (RegionViewHolder) second;
                    jc.f_2 pair = holder.pair;
                    o1.u navController = m5.x_2.E(onItemClickListener.fragment);
                    Bundle bundle = new Bundle();
                    bundle.putString("TimeZoneListFragment_KEY_REGION_CODE", (String) pair.x);
                    bundle.putString("TimeZoneListFragment_KEY_REGION_NAME", (String) pair.y);
                    q5.d_2.M(navController, R.id.nav_fragment_region_list, R.id.action_navigate_time_zone_list, bundle);
                    return;
                }
            // Any action code other than 0 to 5 is treated as a time-zone row click.
            default:
                {
                    TimeZoneListHolder onItemClickListener = (TimeZoneListHolder) first;
                    TimeZoneViewHolder holder = (TimeZoneViewHolder) second;
                    TimeZoneItem tzb = holder.tzb;
                    String zoneId = tzb.zoneId;
                    FragmentTimeZoneList fragment = onItemClickListener.fragment;
                    SettingsRepository repository = (SettingsRepository) fragment.getViewModel().repository;
                    // fall back to the device zone when the chosen id is not valid
                    if (!SettingsRepository.isValidZoneId(zoneId)) {
                        zoneId = TimeZone.getDefault().getID();
                    }
                    ((AppPreferences) repository.preferences).setTimeZoneId(zoneId);
                    TimeZoneInfo timeZoneInfo = new TimeZoneInfo(zoneId);
                    repository.timeZoneUpdates.send(timeZoneInfo);
                    o1.u navController = m5.x_2.E(fragment);
                    // Navigation only continues when this call returns true for the location
                    // settings destination.
                    if (navController.l(R.id.nav_fragment_location_settings, false, false)) {
                        navController.b();
                    }
                    return;
                }
        }
    }
}
