/*
 * One concrete alarm occurrence: when it fires, in epoch seconds, for which prayer and day, its
 * AlarmType, and the name and time text shown for it. It is Serializable, so it can be written and
 * read in Java serialized form. equals and hashCode cover all six fields.
 */
package app.model;

import common.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public final class ScheduledAlarm implements Serializable {
    /**
     * The only mutable field. It feeds equals and hashCode, so changing it while the alarm sits in
     * a hash-based collection leaves the alarm filed under its old hash.
     */
    public long epochSeconds;
    public final Prayer prayer;
    public final AlarmDay dayOfWeek;
    public final AlarmType type;
    public final String displayName;
    public final String displayTime;

    public ScheduledAlarm(long epochSeconds, Prayer prayer, AlarmDay dayOfWeek, AlarmType type, String displayName,
            String displayTime) {
        this.epochSeconds = epochSeconds;
        this.prayer = prayer;
        this.dayOfWeek = dayOfWeek;
        this.type = type;
        this.displayName = displayName;
        this.displayTime = displayTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScheduledAlarm)) return false;
        ScheduledAlarm that = (ScheduledAlarm) other;
        if (epochSeconds != that.epochSeconds) return false;
        if (prayer != that.prayer) return false;
        if (dayOfWeek != that.dayOfWeek) return false;
        if (type != that.type) return false;
        if (!Objects.equals(displayName, that.displayName)) return false;
        if (!Objects.equals(displayTime, that.displayTime)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the 64-bit seconds into an int. prayer, dayOfWeek, type and
        // displayTime must be non-null here, or hashCode throws NullPointerException.
        int result = Long.hashCode(epochSeconds) * 31;
        result = (prayer.hashCode() + result) * 31;
        result = (dayOfWeek.hashCode() + result) * 31;
        result = (type.hashCode() + result) * 31;
        result = StringUtils.hashString(displayName, result, 31);
        return displayTime.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The builder, displayTime and the closing parenthesis are handed to
        // StringUtils.appendAndBuild to finish the text.
        return StringUtils.appendAndBuild(new StringBuilder("ScheduledAlarm(epochSeconds=").append(epochSeconds)
                .append(", prayer=").append(prayer).append(", dayOfWeek=").append(dayOfWeek).append(", type=")
                .append(type).append(", displayName=").append(displayName).append(", displayTime="), displayTime,
                ")");
    }
}
