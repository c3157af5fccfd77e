package app.calendar;

import android.view.View;

import app.geo.BorderPolygons;

import com.kizitonwose.calendar.view.CalendarView;
import com.welredex.islamprayertime.fragment.FragmentCalendar;

public final class MonthNavigationListener
        implements android.view.View.OnClickListener
{
    public final FragmentCalendar calendar;
    public final int direction;

    /**
     * Direction 0 passes previousMonth of the value to s0. Any other value, negative ones
     * included, falls into the default branch and uses nextMonth.
     */
    public MonthNavigationListener(FragmentCalendar calendarfragment, int i)
    {
        direction = i;
        calendar = calendarfragment;
    }

    @Override
    public final void onClick(View view)
    {
        int i = direction;
        FragmentCalendar cFragment = calendar;
        switch (i)
        {
            default:
            {
                i = FragmentCalendar.defaultFlag;
                CalendarController adapterCalendar = cFragment.adapterCalendar;
                CalendarView calendarView = adapterCalendar.calendarView;
                b9.b_2 calendarMonth = calendarView.n0();
                // A null result from n0 makes the click a no-op.
                if (calendarMonth != null)
                {
                    calendarView.s0(BorderPolygons.nextMonth(calendarMonth.x));
                }
                return;
            }

            case 0:
            {
                i = FragmentCalendar.defaultFlag;
                CalendarController adapterCalendar = cFragment.adapterCalendar;
                CalendarView calendarView = adapterCalendar.calendarView;
                b9.b_2 calendarMonth = calendarView.n0();
                if (calendarMonth != null)
                {
                    calendarView.s0(BorderPolygons.previousMonth(calendarMonth.x));
                }
                return;
            }
        }
    }
}
