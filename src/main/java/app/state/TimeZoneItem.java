/*
 * Row model for the time zone list. It has the same five fields as TimeZoneDto, but the exemplar
 * name is a Spannable so it can carry styling, and it provides value equality, hashing and a
 * string form.
 */
package app.state;

import android.text.Spannable;

import common.StringUtils;

import kotlin.jvm.internal.Intrinsics;

public final class TimeZoneItem {
    public final String id;
    public final String displayName;
    public final String displayTime;
    public final String offset;
    public final Spannable exemplarName;

    public TimeZoneItem(String id, String displayName, String displayTime, String offset, Spannable exemplarName) {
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
        if (!(o instanceof TimeZoneItem)) {
            return false;
        }
        TimeZoneItem other = (TimeZoneItem) o;
        // exemplarName is compared with the Spannable's own equals, while TimeZoneDiffCallback
        // compares only its text.
        return Intrinsics.areEqual(id, other.id)
                && Intrinsics.areEqual(displayName, other.displayName)
                && Intrinsics.areEqual(displayTime, other.displayTime)
                && Intrinsics.areEqual(offset, other.offset)
                && Intrinsics.areEqual(exemplarName, other.exemplarName);
    }

    @Override
    public int hashCode() {
        // Same hash scheme as TimeZoneDto; a null id or exemplarName throws NullPointerException
        // here.
        int hash = id.hashCode() * 31;
        hash = StringUtils.combineHash(displayName, hash, 31);
        hash = StringUtils.combineHash(displayTime, hash, 31);
        hash = StringUtils.combineHash(offset, hash, 31);
        return exemplarName.hashCode() + hash;
    }

    @Override
    public String toString() {
        // The exemplar name is joined through its toString, so spans do not appear in the text.
        return "TimeZoneBlah(id=" + id + ", displayName=" + displayName + ", displayTime=" + displayTime + ", offset=" + offset
                + ", exemplarName=" + exemplarName + ")";
    }
}
