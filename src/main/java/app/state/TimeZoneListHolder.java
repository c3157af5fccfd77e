/*
 * Carries the time zone list fragment that row click handlers receive.
 */
package app.state;

import com.welredex.settings.timezone.FragmentTimeZoneList;

public final class TimeZoneListHolder {
    public final FragmentTimeZoneList fragment;

    public TimeZoneListHolder(FragmentTimeZoneList fragment) {
        this.fragment = fragment;
    }
}
