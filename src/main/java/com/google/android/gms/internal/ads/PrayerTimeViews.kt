/*
 * Puts a prayer's formatted time, as PrayerTimes2 formats it, into one text view of a RemoteViews.
 */
package com.google.android.gms.internal.ads

import android.widget.RemoteViews
import app.model.Prayer
import app.prayer.PrayerTimes2

/**
 * The app's own RemoteViews helper (in the Play-services package where the app's code imports it):
 * writes a prayer's formatted time into a text view of a widget or notification.
 */
object PrayerTimeViews {

    @JvmStatic
    fun setPrayerTime(prayerTimes: PrayerTimes2, prayer: Prayer, views: RemoteViews, viewId: Int) {
        // Only the RemoteViews is changed here; the widget or notification shows the text once the
        // caller publishes it.
        views.setTextViewText(viewId, prayerTimes.getFormattedPrayerTime(prayer))
    }
}
