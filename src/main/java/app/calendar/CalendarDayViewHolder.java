package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welredex.islamprayertime.R;

import app.model.HijriDate;

import b9.a_2;

import d9.h_2;

/**
 * One day cell. calendarDay is set on every bind, while dayEvents is only set for days of the
 * shown month.
 */
public final class CalendarDayViewHolder extends h_2 {
    public a_2 calendarDay;
    public HijriDate dayEvents;
    public final AppCompatTextView dayText;

    public CalendarDayViewHolder(View view, CalendarDayBinder binder) {
        super(view);
        View dayTextView = view.findViewById(R.id.textview_calendar_day);
        dayText = (AppCompatTextView) dayTextView;
        view.setOnClickListener(new ClickHandler(0, this, binder));
    }

    public final a_2 getCalendarDay() {
        return calendarDay;
    }
}
