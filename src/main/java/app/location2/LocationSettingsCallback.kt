/*
 * Pushes values from observed streams into the location settings screen's views, with the integer
 * kind fixed at construction choosing both the expected value type and the target. The same object
 * works as a LiveData Observer and as a one-argument function, and onChanged only forwards to
 * invoke. invoke casts the value according to kind and hands strings to applyText and booleans to
 * applyBoolean. Kind 4 ignores the value and shows a toast, and any kind outside 0 to 7 expects a
 * DST pair.
 */
package app.location2

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.Observer
import com.welredex.islamprayertime.R
import com.welredex.settings.location.FragmentLocationSettings
import kotlin.jvm.internal.Lambda

class LocationSettingsCallback(
    val settings: FragmentLocationSettings,
    val kind: Int) : Lambda<Unit>(1), Function1<Any?, Unit>, Observer<Any?> {
  override fun onChanged(value: Any?) = invoke(value)

  override fun invoke(value: Any?) {
    when (kind) {
      0, 1, 2, 6, 7 -> applyText(value as String?)
      // This is a non-null cast, so a null value for kinds 3 and 5 fails here, while the String
      // cast above accepts null.
      3, 5 -> applyBoolean(value as Boolean)
      4 -> Toast.makeText(
          settings.requireContext(),
          R.string.location_unavailable, Toast.LENGTH_SHORT,
      ).show()
      else -> {
        // The pair's first element is a Boolean flag and its second is a date, which may be null.
        val dst = value as Pair<*, *>
        if (dst.second == null) {
          settings.textViewTimeZoneDstInfo.text = settings.getString(R.string.dst_none)
        } else {
          val text = dst.first as Boolean
          val date = dst.second

          // A true flag formats the dst_ends string and a false flag formats dst_begins, with the
          // date as the only format argument.
          if (text) {
            settings.textViewTimeZoneDstInfo.text = String.format(
                settings.getString(R.string.dst_ends),
                date)
          } else {
            settings.textViewTimeZoneDstInfo.text = String.format(
                settings.getString(R.string.dst_begins),
                date)
          }
        }
      }
    }
  }

  fun applyText(s: String?) {
    when (kind) {
      0 -> settings.textViewCity.text = s
      1 -> settings.textViewCountry.text = s
      2 -> settings.textViewLatLon.text = s
      6 -> {
        // A null name becomes an empty label here, while the text view below receives the null as
        // it is.
        settings.settingsViewTimeZoneList.setLabelText(s ?: "")
        settings.textViewTimeZoneName.text = s
      }
      else -> settings.textViewTimeZoneOffset.text = s
    }
  }

  fun applyBoolean(b: Boolean) {
    when (kind) {
      3 -> {
        if (b) {
          settings.progressMenuItem.isVisible = true
        } else {
          // The posted hide is never cancelled, so it runs 750 ms later even if a newer true has
          // already shown the item again.
          Handler(Looper.getMainLooper()).postDelayed(
              { settings.progressMenuItem.isVisible = false },
              750)
        }
      }
      else -> {
        // This is kind 5: while auto time zone is on, the manual time zone list is disabled.
        if (b) {
          settings.settingsViewAutoTimeZone.setChecked(true)
          settings.settingsViewTimeZoneList.isEnabled = false
        } else {
          settings.settingsViewAutoTimeZone.setChecked(false)
          settings.settingsViewTimeZoneList.isEnabled = true
        }
      }
    }
  }
}
