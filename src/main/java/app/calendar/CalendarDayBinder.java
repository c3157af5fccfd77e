package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welredex.islamprayertime.R;

import app.model.HijriDate;

import b9.a_2;
import b9.c_2;

import d9.e_2;
import d9.h_2;

import u0.p_2;
import u0.q_2;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Objects;

/**
 * Binds one day cell of the month calendar and styles it from the shared controller state.
 */
public final class CalendarDayBinder implements e_2 {
    public final CalendarController state;

    public CalendarDayBinder(CalendarController calendarController) {
        this.state = calendarController;
    }

    @Override
    public h_2 a(View view) {
        // Each cell gets its own binder over the same controller, so clicks read and change one
        // shared selection.
        return new CalendarDayViewHolder(view, new CalendarDayBinder(state));
    }

    @Override
    public void b(h_2 container, Object data) {
        CalendarDayViewHolder calendarDayViewHolder = (CalendarDayViewHolder) container;
        a_2 calendarDay = (a_2) data;
        calendarDayViewHolder.calendarDay = calendarDay;
        // Shows the plain day of the month, for example "7" for the 7th.
        String dayOfMonth = String.valueOf(calendarDayViewHolder.getCalendarDay().x.getDayOfMonth());
        AppCompatTextView dayText = calendarDayViewHolder.dayText;
        dayText.setText(dayOfMonth);
        a_2 day = calendarDayViewHolder.getCalendarDay();
        c_2 monthDate = c_2.MonthDate;
        c_2 position = day.y;
        CalendarController state = this.state;
        if (position != monthDate) {
            // days of the neighbouring months are dimmed and never selected
            dayText.setAlpha(0.15F);
            dayText.setSelected(false);
            dayText.setBackgroundResource(0);
            dayText.setBackgroundTintList(null);
            q_2.f(dayText, state.colorSelectedText);
        } else {
            dayText.setAlpha(0.9F);
            // Selection wins over today: a selected today gets the filled background, not the
            // outline.
            if (Objects.equals(state.currentDate, calendarDayViewHolder.getCalendarDay().x)) {
                dayText.setBackgroundResource(R.drawable.background_calendar_selected);
                dayText.setBackgroundTintList(state.colorSelectedBg);
                dayText.setSelected(true);
            } else if (Objects.equals(calendarDayViewHolder.getCalendarDay().x, state.today)) {
                dayText.setBackgroundResource(R.drawable.background_calendar_outline);
                dayText.setBackgroundTintList(null);
                dayText.setSelected(false);
            } else {
                // Background and tint are cleared explicitly because cells are reused.
                dayText.setBackgroundResource(0);
                dayText.setBackgroundTintList(null);
                dayText.setSelected(false);
            }
            a_2 currentDay = calendarDayViewHolder.getCalendarDay();
            ZoneId zoneId = ZoneId.systemDefault();
            ZonedDateTime time = currentDay.x.atStartOfDay(zoneId);
            // Events are looked up for the start of the day in the device zone with offset 0.
            Integer offset = 0;
            calendarDayViewHolder.dayEvents = state.prefs.getDayEvents(time, offset);
            // The lookup result and its events are used without a null check, so both must be
            // non-null.
            if (!((Collection) calendarDayViewHolder.dayEvents.events).isEmpty()) {
                HijriDate hijriDate = calendarDayViewHolder.dayEvents;
                int size = hijriDate.events.size();
                // one dot per event, at most three
                p_2.f(dayText, 0, 0, 0, size != 1 ? size != 2 ? R.drawable.dot_3 : R.drawable.dot_2 : R.drawable.dot_1);
                q_2.f(dayText, state.colorEventText);
            } else {
                q_2.f(dayText, state.colorSelectedText);
            }
        }
    }
}
