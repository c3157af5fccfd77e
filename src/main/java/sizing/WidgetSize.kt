/*
 * Reads the two minimum sizes from the options bundle that AppWidgetManager keeps per widget id;
 * getInt's default of 0 marks a side the launcher has not reported, which callers check for, as
 * PrayerWidgetViewModel does.
 */
package sizing

import android.appwidget.AppWidgetManager
import android.content.Context

/**
 * The placed size of a widget in dp, width first, as the launcher reports it in the widget's
 * options (its smallest width and height over the orientations); 0 for a side not reported yet.
 */
fun getWidgetSize(appWidgetId: Int, appWidgetManager: AppWidgetManager, context: Context): Pair<Int, Int> {
    val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
    return Pair(
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0),
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0),
    )
}
