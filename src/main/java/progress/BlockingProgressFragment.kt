/*
 * Shows a dialog that cannot be dismissed, holding a linear progress indicator on a transparent
 * window. onCreate reads optional indicator and track colours from the fragment arguments.
 * onCreateView runs after it, inflates the layout and applies those colours, falling back to the
 * third colour of the injected palette when no indicator colour was set.
 */
package progress

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.welredex.islamprayertime.R
import app.preferences.AppPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BlockingProgressFragment : DialogFragment(), KoinComponent {
	val colorPalette: AppPreferences = get()
	/**
	 * Stays null only when the fragment has no arguments at all. With arguments present, a missing
	 * key yields Color.BLUE instead, so the palette fallback is skipped.
	 */
	var indicatorColor: Int? = null
	var trackColor = Color.GRAY
	companion object {
		const val defaultValue = 0
	}
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (arguments != null) {
			indicatorColor = requireArguments().getInt("BLOCKING_PROGRESS_INDICATOR_COLOR", Color.BLUE)
			trackColor = requireArguments().getInt("BLOCKING_PROGRESS_TRACK_COLOR", Color.GRAY)
		}
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		// Both the fragment flag and the dialog's own flag are cleared so a back press or outside
		// touch does not close it. The dialog is null when the fragment is not shown as a dialog,
		// and the safe calls then skip it.
		isCancelable = false
		dialog?.setCancelable(false)
		val dialogView = inflater.inflate(R.layout.dialog_blocking_progress, container, false /* attachToRoot */)
		val progressIndicator = dialogView.findViewById<LinearProgressIndicator>(R.id.progressbar_blocking_dialog)
		progressIndicator.setTrackColor(trackColor)
		when (indicatorColor) {
			null -> progressIndicator.setIndicatorColor(colorPalette.colors[2])
			else -> progressIndicator.setIndicatorColor(indicatorColor!!)
		}
		return dialogView
	}
}
