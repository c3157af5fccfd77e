/*
 * Renders each day cell of the month calendar. It shows the day number and dims days outside the
 * shown month. A day in the shown month gets a filled background if it is the controller's
 * selected date, or an outline if it is the initial date, plus up to three event dots. The event
 * count comes from converting the day's start, in the system zone, to a Hijri date through the
 * controller's prefs. Each cell's click handler changes the same CalendarController and then asks
 * the calendar view to rebind the old and new dates, which runs bind again and moves the
 * selection.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welredex.islamprayertime.R;

import app.model.HijriDate;

import androidx.core.widget.TextViewCompat;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.DayPosition;
import com.kizitonwose.calendar.view.MonthDayBinder;
import com.kizitonwose.calendar.view.ViewContainer;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Objects;

public final class CalendarDayBinder implements MonthDayBinder {
    /**
     * Shared with every cell's click handler. It supplies the selected and initial dates, the tint
     * lists, the Hijri converter and the calendar view to notify.
     */
    public final CalendarController state;

    public CalendarDayBinder(CalendarController calendarController) {
        this.state = calendarController;
    }

    @Override
    public ViewContainer create(View view) {
        // Each cell gets its own binder over the same controller, so the click handler sees the
        // same selection state this binder reads.
        return new CalendarDayViewHolder(view, new CalendarDayBinder(state));
    }

    @Override
    public void bind(ViewContainer container, Object data) {
        CalendarDayViewHolder calendarDayViewHolder = (CalendarDayViewHolder) container;
        CalendarDay calendarDay = (CalendarDay) data;
        // The day is stored on the holder first, because every later read here and in the click
        // handler goes through getCalendarDay.
        calendarDayViewHolder.calendarDay = calendarDay;
        String dayOfMonth = String.valueOf(calendarDayViewHolder.getCalendarDay().getDate().getDayOfMonth());
        AppCompatTextView dayText = calendarDayViewHolder.dayText;
        dayText.setText(dayOfMonth);
        CalendarDay day = calendarDayViewHolder.getCalendarDay();
        DayPosition monthDate = DayPosition.MonthDate;
        DayPosition position = day.getPosition();
        CalendarController state = this.state;
        if (position != monthDate) {
            // days of the neighbouring months are dimmed and never selected
            dayText.setAlpha(0.15F);
            dayText.setSelected(false);
            dayText.setBackgroundResource(0);
            dayText.setBackgroundTintList(null);
            TextViewCompat.setCompoundDrawableTintList(dayText, state.emptyColor);
        } else {
            dayText.setAlpha(0.9F);
            // The selected date is checked before the initial date, so when both are the same day
            // the filled background wins over the outline.
            if (Objects.equals(state.currentDate, calendarDayViewHolder.getCalendarDay().getDate())) {
                dayText.setBackgroundResource(R.drawable.background_calendar_selected);
                dayText.setBackgroundTintList(state.selectedColor);
                dayText.setSelected(true);
            } else if (Objects.equals(calendarDayViewHolder.getCalendarDay().getDate(), state.initialDate)) {
                dayText.setBackgroundResource(R.drawable.background_calendar_outline);
                dayText.setBackgroundTintList(null);
                dayText.setSelected(false);
            } else {
                dayText.setBackgroundResource(0);
                dayText.setBackgroundTintList(null);
                dayText.setSelected(false);
            }
            CalendarDay currentDay = calendarDayViewHolder.getCalendarDay();
            ZoneId zoneId = ZoneId.systemDefault();
            ZonedDateTime time = currentDay.getDate().atStartOfDay(zoneId);
            Integer offset = 0;
            // The converted date is kept on the holder so a click can publish it without
            // converting again; only days of the shown month reach this step.
            calendarDayViewHolder.dayEvents = state.prefs.toHijriDate(time, offset);
            if (!((Collection) calendarDayViewHolder.dayEvents.events).isEmpty()) {
                HijriDate hijriDate = calendarDayViewHolder.dayEvents;
                // For example, five events give size 5, which matches neither 1 nor 2 and so picks
                // dot_3.
                int size = hijriDate.events.size();
                // one dot per event, at most three
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(dayText, 0, 0, 0, size != 1 ? size != 2 ? R.drawable.dot_3 : R.drawable.dot_2 : R.drawable.dot_1);
                TextViewCompat.setCompoundDrawableTintList(dayText, state.todayColor);
            } else {
                TextViewCompat.setCompoundDrawableTintList(dayText, state.emptyColor);
            }
        }
    }
}
