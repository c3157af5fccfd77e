/*
 * Immutable holder for the five text fields of a time zone, with equality over all five fields, a
 * hash combined from all five, and a readable string form.
 */
package app.state;

import common.StringUtils;

import kotlin.jvm.internal.Intrinsics;

public final class TimeZoneDto {
    public final String id;
    public final String displayName;
    public final String displayTime;
    public final String offset;
    public final String exemplarName;

    public TimeZoneDto(String id, String displayName, String displayTime, String offset, String exemplarName) {
        this.id = id;
        this.displayName = displayName;
        this.displayTime = displayTime;
        this.offset = offset;
        this.exemplarName = exemplarName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeZoneDto)) {
            return false;
        }
        TimeZoneDto other = (TimeZoneDto) o;
        // Intrinsics.areEqual treats two nulls as equal, so fields that are null on both sides
        // still match.
        return Intrinsics.areEqual(id, other.id)
                && Intrinsics.areEqual(displayName, other.displayName)
                && Intrinsics.areEqual(displayTime, other.displayTime)
                && Intrinsics.areEqual(offset, other.offset)
                && Intrinsics.areEqual(exemplarName, other.exemplarName);
    }

    @Override
    public int hashCode() {
        // The hash runs left to right with multiplier 31: id's hash times 31, then each middle
        // field folded in by StringUtils.combineHash, then exemplarName's hash added. id and
        // exemplarName are dereferenced directly, so a null in either throws NullPointerException
        // here even though equals accepts it.
        int hash = id.hashCode() * 31;
        hash = StringUtils.combineHash(displayName, hash, 31);
        hash = StringUtils.combineHash(displayTime, hash, 31);
        hash = StringUtils.combineHash(offset, hash, 31);
        return exemplarName.hashCode() + hash;
    }

    @Override
    public String toString() {
        // The builder holds everything up to "exemplarName=", and StringUtils.appendAndBuild
        // receives the last value and the closing parenthesis separately.
        return StringUtils.appendAndBuild(new StringBuilder("TimeZoneDto(id=").append(id).append(", displayName=").append(displayName)
                .append(", displayTime=").append(displayTime).append(", offset=").append(offset).append(", exemplarName="), exemplarName, ")");
    }
}
