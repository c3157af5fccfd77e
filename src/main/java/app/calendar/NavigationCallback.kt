/*
 * Turns clicks on the main screen into navigation actions and updates the calendar badge, chosen
 * by `kind`. Kind 0 opens the alarm settings for a prayer. Kinds 1 to 9 go through `handleClick`,
 * which either follows a navigation action or starts an outside activity. Any other kind sets the
 * calendar badge from a HijriDate's event count. `invoke` always returns Unit.
 */
package app.calendar

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import app.model.HijriDate
import app.model.Prayer
import app.navigation.navigate
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.fragment.FragmentMain
import kotlin.math.max

class NavigationCallback(val fragment: FragmentMain, val kind: Int) : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? {
        when (kind) {
            0 -> {
                val prayer = p1 as Prayer
                val args = Bundle().apply {
                    // The prayer goes to the alarm settings screen under the key "tag_prayer".
                    putSerializable("tag_prayer", prayer)
                }
                fragment.findNavController()
                    .navigate(R.id.navigation_fragment_main, R.id.action_navigate_alarm_settings, args)
            }
            1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                // These kinds are click listeners, so the argument must be Unit.
                handleClick(p1 as Unit)
            }
            else -> {
                fragment.apply {
                    val event = p1 as HijriDate

                    with(bottomNavigation.getOrCreateBadge(R.id.nav_fragment_calendar)) {
                        // The count can't be negative, so `max` leaves it as it is. Three events
                        // show a badge of 3, and zero events hide the badge.
                        number = max(0, event.events.size)
                        isVisible = number > 0
                    }
                }
            }
        }
        return Unit
    }

    /**
     * Reached only for kinds 1 to 9, so the final `else` covers kind 9 only.
     */
    fun handleClick(it: Unit) {
        fragment.apply {
            when (kind) {
                // Kinds 1 to 6 each follow one action from the main destination, with no
                // arguments.
                1 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_calculation_settings, null)
                2 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_location_settings, null)
                3 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_display_settings, null)
                4 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_hijri_settings, null)
                5 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_widgets, null)
                6 -> findNavController().navigate(R.id.navigation_fragment_main, R.id.action_navigate_billing, null)
                7 -> {
                    // Does nothing if the fragment is no longer attached to an activity. The same
                    // holds for the two branches below.
                    activity?.apply {
                        val sendIntent: Intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            // Shares a store link built from this app's package name.
                            putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
                            type = "text/plain"
                        }
                        startActivity(sendIntent)
                    }
                }
                8 -> {
                    activity?.apply {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "plain/text"
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(fragment.getString(R.string.email_address)))
                        // The mail subject is the app name followed by a fixed version label.
                        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name) + " v7.0.2")
                        startActivity(Intent.createChooser(intent, ""))
                    }
                }
                else -> {
                    activity?.apply {
                        try {
                            // If no app can open the page, the catch below opens the app's store
                            // page instead.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example"))
                            startActivity(intent)
                        } catch (exception: ActivityNotFoundException) {
                            startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                            ))
                        }
                    }
                }
            }
        }
    }
}
