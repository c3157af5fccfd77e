/*
 * Wraps a PrayerListAdapter2 so holders can share one adapter reference.
 */
package app.calendar;

public final class AdapterHolder
{
    public final PrayerListAdapter2 adapter;

    public AdapterHolder(PrayerListAdapter2 adapter)
    {
        this.adapter = adapter;
    }
}
