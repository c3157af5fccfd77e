/*
 * Holds one day cell's text view, plus the day and the converted Hijri date that the binder stores
 * on each bind. The click listener installed here reads them back to change the selection.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welredex.islamprayertime.R;

import app.model.HijriDate;

import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.view.ViewContainer;

public final class CalendarDayViewHolder extends ViewContainer {
    public CalendarDay calendarDay;
    public HijriDate dayEvents;
    public final AppCompatTextView dayText;

    public CalendarDayViewHolder(View view, CalendarDayBinder binder) {
        super(view);
        View dayTextView = view.findViewById(R.id.textview_calendar_day);
        dayText = (AppCompatTextView) dayTextView;
        view.setOnClickListener(new ClickHandler(0, this, binder));
    }

    /**
     * Null until the first bind sets the day.
     */
    public final CalendarDay getCalendarDay() {
        return calendarDay;
    }
}
