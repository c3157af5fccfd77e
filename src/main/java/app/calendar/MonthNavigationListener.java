/*
 * Handles clicks on the calendar's month arrows by finding the first visible month in the
 * fragment's CalendarView and smooth-scrolling to the month after or before it. The step comes
 * from the direction fixed at construction, and the fragment's calendarBinder is read at click
 * time rather than captured.
 */
package app.calendar;

import android.view.View;

import app.geo.UiUtils;

import com.kizitonwose.calendar.core.CalendarMonth;
import com.kizitonwose.calendar.view.CalendarView;
import com.welredex.islamprayertime.fragment.FragmentCalendar;

public final class MonthNavigationListener
        implements android.view.View.OnClickListener
{
    public final FragmentCalendar calendar;
    public final int direction;

    /**
     * Direction 0 (the forward arrow) scrolls to nextMonth of the first visible month. Any other
     * value, negative ones included, falls into the default branch and uses previousMonth.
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
                // calendarBinder must already be set when an arrow is clicked, since its
                // calendarView is read without a null check.
                CalendarController adapterCalendar = cFragment.calendarBinder;
                CalendarView calendarView = adapterCalendar.calendarView;
                CalendarMonth calendarMonth = calendarView.findFirstVisibleMonth();
                // A null result from findFirstVisibleMonth makes the click a no-op.
                if (calendarMonth != null)
                {
                    // Scrolling is relative to the first visible month, not a stored current
                    // month, so a click during a running scroll steps from wherever the view is at
                    // that moment.
                    calendarView.smoothScrollToMonth(UiUtils.previousMonth(calendarMonth.getYearMonth()));
                }
                return;
            }

            case 0:
            {
                i = FragmentCalendar.defaultFlag;
                CalendarController adapterCalendar = cFragment.calendarBinder;
                CalendarView calendarView = adapterCalendar.calendarView;
                CalendarMonth calendarMonth = calendarView.findFirstVisibleMonth();
                if (calendarMonth != null)
                {
                    calendarView.smoothScrollToMonth(UiUtils.nextMonth(calendarMonth.getYearMonth()));
                }
                return;
            }
        }
    }
}
