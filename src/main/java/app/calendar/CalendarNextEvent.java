/*
 * Value for one upcoming event row: the event, its Gregorian date string and a day count, which
 * CalendarAdapter turns into a plural label and a number padded to two digits. All fields are
 * final, and equals, hashCode and toString cover all three.
 */
package app.calendar;

import app.hijri.CalendarEvent;

import java.util.Objects;

import common.StringUtils;

public final class CalendarNextEvent
{
    public final CalendarEvent calendarEvent;
    public final String gregorianDate;
    public final int numDays;

    public CalendarNextEvent(CalendarEvent calendarevent, String gregorianDate, int numDays)
    {
        calendarEvent = calendarevent;
        this.gregorianDate = gregorianDate;
        this.numDays = numDays;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof CalendarNextEvent))
        {
            return false;
        }
        CalendarNextEvent other = (CalendarNextEvent)obj;
        // The event is compared with != rather than equals, so only the same CalendarEvent
        // instance matches.
        if(calendarEvent != other.calendarEvent)
        {
            return false;
        }
        if(!Objects.equals(gregorianDate, other.gregorianDate))
        {
            return false;
        }
        return numDays == other.numDays;
    }

    @Override
    public final int hashCode()
    {
        // calendarEvent must be non-null here.
        return Integer.hashCode(numDays) + StringUtils.combineHash(gregorianDate, calendarEvent.hashCode() * 31, 31);
    }

    @Override
    public final String toString()
    {
        return StringUtils.appendAndBuild(new StringBuilder("CalendarNextEvent(calendarEvent=").append(calendarEvent)
                .append(", gregorianDate=").append(gregorianDate).append(", numDays="), numDays, ")");
    }

}
