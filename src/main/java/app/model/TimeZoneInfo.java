package app.model;

import common.StringUtils;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;

public final class TimeZoneInfo {
    public final String zoneId;

    /** The current time in this zone, taken when the object is created. */
    public final ZonedDateTime now;

    /**
     * ZoneId.of throws for an unknown or malformed id. now is fixed at this moment and does not
     * advance.
     */
    public TimeZoneInfo(String zoneId) {
        this.zoneId = zoneId;
        now = ZonedDateTime.now(ZoneId.of(zoneId));
    }

    /** The zone's offset as "GMT ...", or null if it cannot be formatted. */
    public final String formatGmtOffset() {
        String formatted;
        try {
            // The offset prints like "+05:30". A zero offset prints as "Z", giving "GMT Z".
            formatted = String.format("GMT %s", now.getOffset());
        } catch (Exception e) {
            formatted = null;
        }
        return formatted;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TimeZoneInfo)) return false;
        TimeZoneInfo that = (TimeZoneInfo) other;
        // Only zoneId counts, so two instances created at different times are equal even though
        // their now values differ.
        if (!Objects.equals(zoneId, that.zoneId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return zoneId.hashCode();
    }

    @Override
    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("TimeZoneInfo(zoneId="), zoneId, ")");
    }
}
