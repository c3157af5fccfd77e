/*
 * Handles four kinds of UI event, chosen by `kind` when the object is built. Kind 0 puts a
 * scrolled-to month's name and year in the calendar header, kind 1 hands new events to a calendar
 * list adapter, and kind 2 gives a picked map point to the compass face. Every other kind shows or
 * hides the donate row in settings. `target` and the argument must be the types the branch
 * expects, or the cast throws ClassCastException.
 */
package app.calendar

import android.hardware.GeomagneticField
import android.location.Location
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.kizitonwose.calendar.core.CalendarMonth
import com.welredex.islamprayertime.fragment.FragmentCalendar
import com.welredex.islamprayertime.fragment.FragmentCompass
import com.welredex.islamprayertime.fragment.FragmentSettings
import org.koin.core.component.KoinComponent
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

class CalendarUiCallback(val target: KoinComponent, val kind: Int) : Function1<Any, Unit> {
    override fun invoke(p1: Any): Unit {
        when (kind) {
            0 -> {
                val data = p1 as CalendarMonth
                val holder = (target as CalendarController).holder
                val currentMonth = data.yearMonth
                // Full month name in the default locale, for example "March" for an English
                // locale.
                val monthName = currentMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
                val monthYear = currentMonth.year
                with (holder.calendar) {
                    monthTitleView.text = monthName
                    yearTitleView.text = monthYear.toString()
                }
            }
            1 -> {
                val events = p1 as CalendarEvents
                with ((target as FragmentCalendar).listAdapter) {
                    // The adapter is redrawn as a whole, because only the `events` reference
                    // changes.
                    this.events = events
                    notifyDataSetChanged()
                }
            }
            2 -> {
                val selectedLocation = p1 as LatLng
                with((target as FragmentCompass).qiblaCompass) {
                    // Only latitude and longitude are copied, so the altitude handed to
                    // GeomagneticField below is the Location default.
                    val location = Location("QiblaCompass").apply {
                        latitude = selectedLocation.latitude
                        longitude = selectedLocation.longitude
                    }
                    // Field strength in microtesla; the result is not used.
                    val field = GeomagneticField(
                        location.latitude.toFloat(),
                        location.longitude.toFloat(),
                        location.altitude.toFloat(),
                        System.currentTimeMillis()
                    )
                    val scale = 1000f
                    sqrt(
                        (field.z / scale).toDouble().pow(2.0) +
                            ((field.y / scale).toDouble().pow(2.0) + (field.x / scale).toDouble().pow(2.0))
                    )
                    // The compass face gets the built Location, not the raw LatLng.
                    compassFace.setLocation(location)
                }
            }
            else -> {
                // Any kind that isn't 0, 1 or 2 lands here, so its argument must be a Boolean.
                val isPremium = p1 as Boolean
                (target as FragmentSettings).apply {
                    // The row shows only when the user isn't premium and the view model allows
                    // donations. Otherwise it is removed from the layout.
                    settingsRowDonate.visibility = if (!isPremium && viewModel.canShowDonate()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
        return Unit
    }
}
