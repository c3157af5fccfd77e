/*
 * Serves as one callback object for the widget settings screen, doing one of two jobs chosen by
 * the action code given at construction. With action 0 it receives a colour palette array and
 * tints the screen's sliders, radio buttons and switches from it, then refreshes the theme
 * buttons. Any other action treats the result as a back-press callback, pushes the widget update
 * and closes the activity. Both branches return Unit.
 */
package widget

import android.content.res.ColorStateList
import androidx.activity.OnBackPressedCallback
import com.welredex.widgets.activity.WidgetSettingsActivity
import app.geo.tintSwitchTrack

class WidgetSettingsCallback(
   val activity: WidgetSettingsActivity,
   val action: Int
) : Function1<Any?, Any> {
	override fun invoke(result: Any?): Any {
		when (action) {
			0 -> {
				// The cast throws if anything other than an IntArray arrives. The array needs at
				// least four entries, since index 3 is read.
				val colors = result as IntArray
				// apply to slider overlays/ticks
				val backgroundVariant = colors[3]
				// Switch tracks use the plain background entry, while sliders and radio buttons
				// share the variant at index 3.
				val background = colors[2]
				val stateList = ColorStateList.valueOf(backgroundVariant)
				activity.sliderBackgroundOpacity.apply {
					thumbTintList = stateList
					haloTintList = stateList
					tickActiveTintList = stateList
					trackActiveTintList = stateList
				}
				activity.sliderTextSize.apply {
					thumbTintList = stateList
					haloTintList = stateList
					tickActiveTintList = stateList
					trackActiveTintList = stateList
				}
				// radio buttons
				activity.radioButtonCurrentPrayer.buttonTintList = stateList
				activity.radioButtonNextPrayer.buttonTintList = stateList
				activity.radioButtonDateFormatFull.buttonTintList = stateList
				activity.radioButtonDateFormatLong.buttonTintList = stateList
				activity.radioButtonDateFormatMedium.buttonTintList = stateList
				activity.radioButtonDateFormatShort.buttonTintList = stateList
				// switches
				tintSwitchTrack(activity.switchShowChronometer, background)
				tintSwitchTrack(activity.switchShowClock, background)
				tintSwitchTrack(activity.switchShowTimeZone, background)
				tintSwitchTrack(activity.switchShowLocation, background)
				tintSwitchTrack(activity.switchShowIcon, background)
				tintSwitchTrack(activity.switchShowGregorianDate, background)
				tintSwitchTrack(activity.switchShowHijriDate, background)
				//buttons
				activity.updateThemeButtons()
				return Unit
			}
			else -> {
				// back-press callback receiver
				result as OnBackPressedCallback
				// send update
				activity.sendWidgetUpdate()
				// The settings screen closes only after the update has been sent.
				activity.finish()
				return Unit
			}
		}
	}
}
