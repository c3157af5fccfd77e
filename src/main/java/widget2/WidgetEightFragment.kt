/*
 * Shows a preview of one prayer widget in the fragment_widget_eight layout, using a
 * PrayerWidgetViewModel that belongs to this fragment. onCreateView asks the view model to load
 * the widget whose id is in the "WIDGET_ID" argument, and then inflates the layout. onViewCreated
 * binds the views to the public lateinit fields and passes the ready flag to a UiUpdater built
 * with this fragment and 12. The companion helper reads these fields, so reading any of them
 * before onViewCreated has set it throws UninitializedPropertyAccessException.
 */
package widget2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

class WidgetEightFragment : Fragment() {
    lateinit var background: RelativeLayout
    lateinit var textViewName: TextView
    lateinit var textViewTime: TextView
    lateinit var textViewLocation: TextView
    lateinit var textViewTimeZone: TextView
    lateinit var imageViewLocationIcon: ImageView
    lateinit var textViewGregorianDate: TextView
    lateinit var textViewHijriDate: TextView
    lateinit var imageViewIcon: ImageView
    lateinit var chronometer: Chronometer

    /**
     * viewModels() creates the view model lazily on first access, which happens in onCreateView,
     * and keeps it for this fragment instance only.
     */
    val viewModel : PrayerWidgetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments() throws IllegalStateException if the fragment has no arguments, and
        // getInt returns 0 when the key is absent. Loading starts here, before any view exists.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        return inflater.inflate(R.layout.fragment_widget_eight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        background = view.findViewById(R.id.layout_widget_eight)
        textViewName = view.findViewById(R.id.textview_widget_eight_prayer_name)
        textViewTime = view.findViewById(R.id.textview_widget_eight_prayer_time)
        textViewLocation = view.findViewById(R.id.textview_widget_eight_location)
        textViewTimeZone = view.findViewById(R.id.textview_widget_eight_timezone)
        imageViewLocationIcon = view.findViewById(R.id.imageview_widget_eight_location_icon)
        textViewGregorianDate = view.findViewById(R.id.textview_widget_eight_gregorian_date)
        textViewHijriDate = view.findViewById(R.id.textview_widget_eight_hijri_date)
        imageViewIcon = view.findViewById(R.id.imageview_widget_eight_icon)
        chronometer = view.findViewById(R.id.chronometer_widget_eight)

        // A false value leaves every view as inflated. All text, colours and the observers of the
        // settings are set only once ready is true.
        viewModel.readyLiveData.observe(viewLifecycleOwner, UiUpdater(this, 12)::invoke)
    }

    companion object {
        // Hides the location icon only when both the location and the time zone are hidden.
        fun updateLocationTimeZoneRow(fragment: WidgetEightFragment) = with(fragment) {
            // Only GONE counts as hidden here. For example, if the location is GONE and the time
            // zone is INVISIBLE, the icon stays VISIBLE. The helper reads the current state once,
            // so call it again after either visibility changes.
            imageViewLocationIcon.visibility = if (textViewLocation.visibility == View.GONE && textViewTimeZone.visibility == View.GONE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
