/*
 * Keeps a single prayer list fragment reference in one final field.
 */
package app.calendar;

import com.welredex.islamprayertime.fragment.FragmentPrayerList;

public final class PrayerListHolder {
    public final FragmentPrayerList fragment;

    public PrayerListHolder(FragmentPrayerList fragment) {
        this.fragment = fragment;
    }
}
