/*
 * Wraps a FragmentCalendar reference so other objects can hold and pass the fragment.
 */
package app.calendar;

import com.welredex.islamprayertime.fragment.FragmentCalendar;

public final class CalendarFragmentHolder
{
    public final FragmentCalendar calendar;

    public CalendarFragmentHolder(FragmentCalendar calendarfragment)
    {
        calendar = calendarfragment;
    }
}
