/*
 * Holds one day's data for CalendarAdapter: the day's offset from today, the Hijri and Gregorian
 * date strings, the prayer list, and the lists of today's and upcoming events. All fields are
 * final and set once by the constructor, which stores the lists as given. equals compares every
 * field with null-tolerant checks, hashCode combines the same fields, and toString prints them all
 * under the label CalendarEventsDTO.
 */
package app.calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import common.StringUtils;

public final class CalendarEvents
{
    /**
     * CalendarAdapter's header reads 0, 1 and -1 as today, tomorrow and yesterday, and shows the
     * Gregorian date for anything farther away.
     */
    public final long dayOffset;
    public final List eventsNext;
    public final List eventsToday;
    public final String gregorianDate;
    public final String hijriDate;
    /**
     * CalendarAdapter casts each element to a kotlin.Pair of prayer name and time text.
     */
    public final List prayerList;

    public CalendarEvents(long dayOffset, String hijriDate, String gregorianDate, ArrayList prayerList, List eventsToday, List eventsNext)
    {
        this.dayOffset = dayOffset;
        this.hijriDate = hijriDate;
        this.gregorianDate = gregorianDate;
        this.prayerList = prayerList;
        this.eventsToday = eventsToday;
        this.eventsNext = eventsNext;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof CalendarEvents))
        {
            return false;
        }
        CalendarEvents other = (CalendarEvents)obj;
        if(dayOffset != other.dayOffset)
        {
            return false;
        }
        if(!Objects.equals(hijriDate, other.hijriDate))
        {
            return false;
        }
        if(!Objects.equals(gregorianDate, other.gregorianDate))
        {
            return false;
        }
        if(!Objects.equals(prayerList, other.prayerList))
        {
            return false;
        }
        if(!Objects.equals(eventsToday, other.eventsToday))
        {
            return false;
        }
        if(!Objects.equals(eventsNext, other.eventsNext))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Calls hashCode on each list directly, so all three lists must be non-null here even
        // though equals accepts null lists.
        return eventsNext.hashCode() + (eventsToday.hashCode() + ((prayerList.hashCode() + StringUtils.combineHash(gregorianDate, StringUtils.combineHash(hijriDate, Long.hashCode(dayOffset) * 31, 31), 31)) * 31)) * 31;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CalendarEventsDTO(dayOffset=");
        sb.append(dayOffset);
        sb.append(", hijriDate=");
        sb.append(hijriDate);
        sb.append(", gregorianDate=");
        sb.append(gregorianDate);
        sb.append(", prayerList=");
        sb.append(prayerList);
        sb.append(", eventsToday=");
        sb.append(eventsToday);
        sb.append(", eventsNext=");
        sb.append(eventsNext);
        sb.append(")");
        return sb.toString();
    }

}
