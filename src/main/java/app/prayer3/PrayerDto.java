/*
 * Immutable value object for one prayer's schedule state: its time and offsets, display strings,
 * alarm and sound settings, current and next flags, and one flag per weekday. All 25 fields are
 * public, final and set only by the constructor. equals, hashCode and toString each cover every
 * field in declaration order, so two instances built from the same arguments compare equal.
 */
package app.prayer3;

import app.model.AdjustmentType;
import app.model.AlarmDay;
import app.model.MediaType;
import app.model.Prayer;
import common.StringUtils;
import kotlin.jvm.internal.Intrinsics;

public final class PrayerDto {
    public final Prayer prayer;
    /**
     * The only boxed numeric field, so the only number that may be null. hashCode maps null to 0,
     * and equals compares it null-safely.
     */
    public final Integer time;
    public final int timeOffset;
    public final int timeExact;
    public final boolean isVisible;
    public final String displayName;
    public final String displayTime;
    public final String displayAlarmTime;
    public final AdjustmentType timeAdjustType;
    public final boolean alarmEnabled;
    public final boolean soundEnabled;
    public final MediaType alarmType;
    public final boolean vibrateEnabled;
    public final boolean isCurrent;
    public final boolean isNext;
    public final boolean useDailySettings;
    public final AlarmDay currentDay;
    public final boolean sunday;
    public final boolean monday;
    public final boolean tuesday;
    public final boolean wednesday;
    public final boolean thursday;
    public final boolean friday;
    public final boolean saturday;
    public final boolean isExpired;


    /**
     * Lists all fields as name=value pairs in declaration order, and null fields print as null.
     */
    @Override
    public final String toString() {
        return "PrayerDto(prayer=" + this.prayer + ", time=" + this.time + ", timeOffset=" + this.timeOffset + ", timeExact=" + this.timeExact + ", isVisible=" + this.isVisible + ", displayName=" + this.displayName + ", displayTime=" + this.displayTime + ", displayAlarmTime=" + this.displayAlarmTime + ", timeAdjustType=" + this.timeAdjustType + ", alarmEnabled=" + this.alarmEnabled + ", soundEnabled=" + this.soundEnabled + ", alarmType=" + this.alarmType + ", vibrateEnabled=" + this.vibrateEnabled + ", isCurrent=" + this.isCurrent + ", isNext=" + this.isNext + ", useDailySettings=" + this.useDailySettings + ", currentDay=" + this.currentDay + ", sunday=" + this.sunday + ", monday=" + this.monday + ", tuesday=" + this.tuesday + ", wednesday=" + this.wednesday + ", thursday=" + this.thursday + ", friday=" + this.friday + ", saturday=" + this.saturday + ", isExpired=" + this.isExpired + ")";
    }

    @Override
    public final int hashCode() {
        // Polynomial hash with multiplier 31: each step adds one field's contribution to the
        // running result and multiplies by 31, with booleans adding 1 or 0. The first step calls
        // prayer.hashCode(), so a null prayer throws NullPointerException here.
        int result = prayer.hashCode() * 31;
        result = (result + (time == null ? 0 : time.hashCode())) * 31;
        // The int and String fields are folded in through StringUtils.hashInt and
        // StringUtils.hashString, which receive the running result and the multiplier 31.
        result = StringUtils.hashInt(timeOffset, result, 31);
        result = StringUtils.hashInt(timeExact, result, 31);
        result = (result + (isVisible ? 1 : 0)) * 31;
        result = StringUtils.hashString(displayName, result, 31);
        result = StringUtils.hashString(displayTime, result, 31);
        result = StringUtils.hashString(displayAlarmTime, result, 31);
        result = (timeAdjustType.hashCode() + result) * 31;
        result = (result + (alarmEnabled ? 1 : 0)) * 31;
        result = (result + (soundEnabled ? 1 : 0)) * 31;
        result = (alarmType.hashCode() + result) * 31;
        result = (result + (vibrateEnabled ? 1 : 0)) * 31;
        result = (result + (isCurrent ? 1 : 0)) * 31;
        result = (result + (isNext ? 1 : 0)) * 31;
        result = (result + (useDailySettings ? 1 : 0)) * 31;
        result = (currentDay.hashCode() + result) * 31;
        result = (result + (sunday ? 1 : 0)) * 31;
        result = (result + (monday ? 1 : 0)) * 31;
        result = (result + (tuesday ? 1 : 0)) * 31;
        result = (result + (wednesday ? 1 : 0)) * 31;
        result = (result + (thursday ? 1 : 0)) * 31;
        result = (result + (friday ? 1 : 0)) * 31;
        result = (result + (saturday ? 1 : 0)) * 31;
        // The last field is added without a final multiply. Example: if the result before saturday
        // is 2, saturday true gives (2 + 1) * 31 = 93, and isExpired true then returns 94.
        return result + (isExpired ? 1 : 0);
    }

    @Override
    public final boolean equals(Object object) {
        // Identity shortcut: an instance equals itself without comparing any fields.
        if (this == object) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // check.
        if (!(object instanceof PrayerDto)) {
            return false;
        }
        PrayerDto other = (PrayerDto) object;

        Prayer prayer = other.prayer;

        // prayer, timeAdjustType, alarmType and currentDay are compared by reference with !=, not
        // with equals().
        if (this.prayer != prayer) {
            return false;
        }


        Integer time = other.time;

        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // value, so null and non-null values of time and the strings compare without throwing.
        if (!Intrinsics.areEqual(/* time = */ this.time, time)) {
            return false;
        }
        // The remaining checks go field by field in declaration order and return false at the
        // first mismatch. The order affects only how soon a mismatch is found, not the result.
        if (this.timeOffset != other.timeOffset) {
            return false;
        }
        if (this.timeExact != other.timeExact) {
            return false;
        }
        if (this.isVisible != other.isVisible) {
            return false;
        }

        String displayName = other.displayName;
        if (!Intrinsics.areEqual(/* displayName = */ this.displayName, displayName)) {
            return false;
        }

        String displayTime = other.displayTime;

        if (!Intrinsics.areEqual(/* displayTime = */ this.displayTime, displayTime)) {
            return false;
        }
        String displayAlarmTime = other.displayAlarmTime;

        if (!Intrinsics.areEqual(/* displayAlarmTime = */ this.displayAlarmTime, displayAlarmTime)) {
            return false;
        }
        if (this.timeAdjustType != other.timeAdjustType) {
            return false;
        }
        if (this.alarmEnabled != other.alarmEnabled) {
            return false;
        }
        if (this.soundEnabled != other.soundEnabled) {
            return false;
        }
        if (this.alarmType != other.alarmType) {
            return false;
        }
        if (this.vibrateEnabled != other.vibrateEnabled) {
            return false;
        }
        if (this.isCurrent != other.isCurrent) {
            return false;
        }
        if (this.isNext != other.isNext) {
            return false;
        }
        if (this.useDailySettings != other.useDailySettings) {
            return false;
        }
        if (this.currentDay != other.currentDay) {
            return false;
        }
        if (this.sunday != other.sunday) {
            return false;
        }
        if (this.monday != other.monday) {
            return false;
        }
        if (this.tuesday != other.tuesday) {
            return false;
        }
        if (this.wednesday != other.wednesday) {
            return false;
        }
        if (this.thursday != other.thursday) {
            return false;
        }
        if (this.friday != other.friday) {
            return false;
        }
        if (this.saturday != other.saturday) {
            return false;
        }
        // Reached only when all 24 earlier fields match, so the result rests on isExpired alone.
        return this.isExpired == other.isExpired;
    }

    /**
     * Stores each argument as given, with no null checks or validation. A null prayer,
     * timeAdjustType, alarmType or currentDay shows up only later, when hashCode dereferences it.
     */
    public PrayerDto(Prayer prayer, Integer time, int timeOffset, int timeExact, boolean isVisible, String displayName, String displayTime, String displayAlarmTime, AdjustmentType timeAdjustType, boolean alarmEnabled, boolean soundEnabled, MediaType alarmType, boolean vibrateEnabled, boolean isCurrent, boolean isNext, boolean useDailySettings, AlarmDay currentDay, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean isExpired) {
        this.prayer = prayer;
        this.time = time;
        this.timeOffset = timeOffset;
        this.timeExact = timeExact;
        this.isVisible = isVisible;
        this.displayName = displayName;
        this.displayTime = displayTime;
        this.displayAlarmTime = displayAlarmTime;
        this.timeAdjustType = timeAdjustType;
        this.alarmEnabled = alarmEnabled;
        this.soundEnabled = soundEnabled;
        this.alarmType = alarmType;
        this.vibrateEnabled = vibrateEnabled;
        this.isCurrent = isCurrent;
        this.isNext = isNext;
        this.useDailySettings = useDailySettings;
        this.currentDay = currentDay;
        this.sunday = sunday;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.isExpired = isExpired;
    }
}
