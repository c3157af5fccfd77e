/*
 * Value object for one Hijri calendar date: a display label, year, month and day numbers, and a
 * list of events for that date. equals, hashCode and toString all work field by field.
 */
package app.model;

import common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class HijriDate {
    public final String displayName;
    public final int hijriYear;
    public final int hijriMonthOfYear;
    public final int hijriDayOfMonth;
    /**
     * Raw List that holds the exact ArrayList passed to the constructor, not a copy. Later changes
     * the caller makes to that list show up here and in hashCode.
     */
    public final List events;

    public HijriDate(String displayName, int hijriYear, int hijriMonthOfYear, int hijriDayOfMonth,
            ArrayList events) {
        this.displayName = displayName;
        this.hijriYear = hijriYear;
        this.hijriMonthOfYear = hijriMonthOfYear;
        this.hijriDayOfMonth = hijriDayOfMonth;
        this.events = events;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HijriDate)) return false;
        HijriDate that = (HijriDate) other;
        if (!Objects.equals(displayName, that.displayName)) return false;
        if (hijriYear != that.hijriYear) return false;
        if (hijriMonthOfYear != that.hijriMonthOfYear) return false;
        if (hijriDayOfMonth != that.hijriDayOfMonth) return false;
        // List equality compares elements in order, so the same events in a different order make
        // the dates unequal.
        if (!Objects.equals(events, that.events)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // displayName and events must be non-null here, or hashCode throws NullPointerException.
        int result = displayName.hashCode() * 31;
        result = StringUtils.hashInt(hijriYear, result, 31);
        result = StringUtils.hashInt(hijriMonthOfYear, result, 31);
        result = StringUtils.hashInt(hijriDayOfMonth, result, 31);
        return events.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "HijriDate(displayName=" + displayName + ", hijriYear=" + hijriYear + ", hijriMonthOfYear="
                + hijriMonthOfYear + ", hijriDayOfMonth=" + hijriDayOfMonth + ", events=" + events + ")";
    }
}
