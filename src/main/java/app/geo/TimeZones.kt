/*
 * Parses the bundled zone table once, on first use, into rows, then builds a country-to-place map
 * from those rows. The table is read through the Context that Koin provides, so Koin must be
 * started before the first access. The coordinate text goes through parseCoordinate and degrees.
 */
package app.geo

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.welredex.islamprayertime.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Countries and their zones from the tz database's zone.tab (res/raw/zone_tab.txt): one row per
 * zone with the ISO 3166 country code, the zone's principal place (ISO 6709) and the zone id.
 */
object TimeZones : KoinComponent {
    /** Each row of zone.tab: country code, place, zone id. */
    val zones: List<Triple<String, LatLng, String>> by lazy {
        // Lines starting with # are comments. A row with fewer than three tab-separated fields
        // throws IndexOutOfBoundsException, and any fourth field is ignored.
        get<Context>().resources.openRawResource(R.raw.zone_tab).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split('\t') }
                .map { Triple(it[0], parseCoordinate(it[1]), it[2]) }
                .toList()
        }
    }

    /** The place of the first zone listed for each country code. */
    val coordinatesByCountry: Map<String, LatLng> by lazy {
        zones.groupBy { it.first }.mapValues { it.value.first().second }
    }

    /** ISO 6709 "+DDMM+DDDMM" or "+DDMMSS+DDDMMSS" to degrees. */
    fun parseCoordinate(text: String): LatLng {
        // The search starts at 1 to skip the latitude's own sign. For example, "+4043-07400"
        // splits at index 5 into "+4043" (40 + 43/60 = 40.7167) and "-07400" (-74.0).
        val split = text.indexOfAny(charArrayOf('+', '-'), 1)
        return LatLng(degrees(text.substring(0, split), 2), degrees(text.substring(split), 3))
    }

    private fun degrees(part: String, degreeDigits: Int): Double {
        val sign = if (part[0] == '-') -1 else 1
        val digits = part.substring(1)
        var value = digits.substring(0, degreeDigits).toDouble()
        value += digits.substring(degreeDigits, degreeDigits + 2).toDouble() / 60
        if (digits.length > degreeDigits + 2) value += digits.substring(degreeDigits + 2).toDouble() / 3600
        return sign * value
    }
}
