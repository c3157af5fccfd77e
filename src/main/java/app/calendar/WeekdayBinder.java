package app.calendar;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.Locale;

import d9.f_2;
import d9.h_2;

import q0.j1_2;

/**
 * Fills the weekday header with narrow weekday names in the device locale, in the controller's
 * daysOfWeek order.
 */
public final class WeekdayBinder implements f_2 {
    public final CalendarController state;

    public WeekdayBinder(CalendarController calendarController) {
        this.state = calendarController;
    }

    @Override
    public final h_2 a(View view) {
        return new WeekdaysViewHolder(view);
    }

    @Override
    public final void b(h_2 container, Object data) {
        WeekdaysViewHolder weekdaysViewHolder = (WeekdaysViewHolder) container;
        b9.b_2 month = (b9.b_2) data;
        View view = weekdaysViewHolder.view;
        // the weekday labels are filled only once per header view
        if (view.getTag() == null) {
            // Storing the month as the tag marks the header as filled, so a reused header keeps
            // its labels.
            view.setTag(month.x);
            j1_2 children = m5.b0_2.f(weekdaysViewHolder.weekdaysLayout);
            b1.a_2 filter = b1.a_2.T;
            int i = 0;
            for (Iterator iterator = new cd.m_2(children, filter, 1).iterator(); iterator.hasNext();) {
                Object next = iterator.next();
                int i2 = i + 1;
                if (i < 0) {
                    q5.d_2.V();
                    throw null;
                }
                ((AppCompatTextView) next)
                        .setText(((DayOfWeek) state.daysOfWeek.get(i)).getDisplayName(TextStyle.NARROW, Locale.getDefault()));
                i = i2;
            }
        }
    }
}
