package com.google.android.gms.internal.ads

import android.widget.RemoteViews
import app.model.Prayer
import app.prayer.PrayerTimes2

/**
 * The app's own RemoteViews helper (the class sits in a Play-services package under a renamed
 * name): writes a prayer's formatted time into a text view of a widget or notification.
 */
object rw {

    @JvmStatic
    fun x(prayerTimes: PrayerTimes2, prayer: Prayer, views: RemoteViews, viewId: Int) {
        views.setTextViewText(viewId, prayerTimes.getFormattedPrayerTime(prayer))
    }
}
