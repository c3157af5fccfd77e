/*
 * Immutable holder of one prayer's display name, display time and icon resource for the widget.
 * Equality, hashing and text form are all built from the four fields.
 */
package widget;

import common.StringUtils;

import java.util.Objects;

import app.model.Prayer;

public final class WidgetPrayerDto {
    public final Prayer prayer;
    public final String displayName;
    public final String displayTime;
    public final int iconRes;

    public WidgetPrayerDto(Prayer prayer, String displayName, String displayTime, int iconRes) {
        this.prayer = prayer;
        this.displayName = displayName;
        this.displayTime = displayTime;
        this.iconRes = iconRes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WidgetPrayerDto)) {
            return false;
        }
        WidgetPrayerDto widgetPrayerDto = (WidgetPrayerDto) other;
        // prayer is compared by identity, and the two strings with Objects.equals, so two null
        // names count as equal.
        return
                this.prayer == widgetPrayerDto.prayer &&
                        Objects.equals(this.displayName, widgetPrayerDto.displayName) &&
                        Objects.equals(this.displayTime, widgetPrayerDto.displayTime) &&
                        this.iconRes == widgetPrayerDto.iconRes;
    }

    @Override
    public final int hashCode() {
        // Folds prayer, displayName and displayTime through StringUtils.hashString, then adds
        // iconRes. prayer.hashCode() is called directly, so hashing needs a non-null prayer.
        return Integer.hashCode(this.iconRes) +
                StringUtils.hashString(this.displayTime, StringUtils.hashString(this.displayName, this.prayer.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "WidgetPrayerDto(prayer=" + this.prayer + ", displayName=" + this.displayName + ", displayTime=" + this.displayTime + ", iconRes=" + this.iconRes + ")";
    }
}
