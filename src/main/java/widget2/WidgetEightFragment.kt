package widget2

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.SystemClock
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

/**
 * Shows one widget's prayer, location, dates and refresh countdown. The fragment arguments must
 * hold "WIDGET_ID". requireArguments() throws when there are no arguments, and a missing key reads
 * as 0.
 */
class WidgetEightFragment : Fragment() {
    lateinit var root: RelativeLayout
    lateinit var textViewPrayerName: TextView
    lateinit var textViewPrayerTime: TextView
    lateinit var textViewLocation: TextView
    lateinit var textViewTimeZone: TextView
    lateinit var imageViewLocationIcon: ImageView
    lateinit var textViewGregorianDate: TextView
    lateinit var textViewHijriDate: TextView
    lateinit var imageViewIcon: ImageView
    lateinit var chronometer: Chronometer

    val viewModel : PrayerWidgetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The widget starts loading before the layout is inflated. Nothing is drawn until
        // readyLiveData reports true.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        return inflater.inflate(R.layout.fragment_widget_eight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view.findViewById(R.id.layout_widget_eight)
        textViewPrayerName = view.findViewById(R.id.textview_widget_eight_prayer_name)
        textViewPrayerTime = view.findViewById(R.id.textview_widget_eight_prayer_time)
        textViewLocation = view.findViewById(R.id.textview_widget_eight_location)
        textViewTimeZone = view.findViewById(R.id.textview_widget_eight_timezone)
        imageViewLocationIcon = view.findViewById(R.id.imageview_widget_eight_location_icon)
        textViewGregorianDate = view.findViewById(R.id.textview_widget_eight_gregorian_date)
        textViewHijriDate = view.findViewById(R.id.textview_widget_eight_hijri_date)
        imageViewIcon = view.findViewById(R.id.imageview_widget_eight_icon)
        chronometer = view.findViewById(R.id.chronometer_widget_eight)

        // A false value leaves every view as inflated. All text, colours and the observers below
        // are set only once ready is true.
        viewModel.readyLiveData.observe(viewLifecycleOwner) { ready ->
            if (ready) {
                textViewPrayerName.text = viewModel.currentPrayer?.first
                textViewPrayerTime.text = viewModel.currentPrayer?.second

                viewModel.locationLiveData.observe(viewLifecycleOwner) { observeLocation ->
                    textViewLocation.text = observeLocation

                    // A blank location collapses its row instead of leaving an empty gap.
                    textViewLocation.visibility = if (observeLocation.isBlank()) View.GONE else View.VISIBLE
                    // This must run after the visibility above is set, because the helper reads
                    // the current visibility of both text views.
                    updateLocationVisibility()
                }

                // The time zone appears only when the widget is at least 2 wide. At width 1 it
                // stays hidden whatever the view model holds.
                if (viewModel.widgetSize.width >= 2) {
                    viewModel.timeZoneLiveData.observe(viewLifecycleOwner) { timeZone ->
                        textViewTimeZone.text = timeZone

                        textViewTimeZone.visibility = if (timeZone.isBlank()) View.GONE else View.VISIBLE
                        updateLocationVisibility()
                    }
                } else {
                    textViewTimeZone.visibility = View.GONE
                    // The icon is still recomputed here, so it also hides when the location is
                    // blank.
                    updateLocationVisibility()
                }

                // Both dates need a width of at least 3. Below that, both are hidden together.
                if (viewModel.widgetSize.width >= 3) {
                    viewModel.gregorianLiveData.observe(viewLifecycleOwner) { gregorian ->
                        textViewGregorianDate.text = gregorian

                        textViewGregorianDate.visibility = if (gregorian.isBlank()) View.GONE else View.VISIBLE
                    }

                    viewModel.hijriLiveData.observe(viewLifecycleOwner) { hijri ->
                        textViewHijriDate.text = hijri
                        textViewHijriDate.visibility = if (hijri.isBlank()) View.GONE else View.VISIBLE
                    }
                } else {
                    textViewGregorianDate.visibility = View.GONE
                    textViewHijriDate.visibility = View.GONE
                }

                // Each refresh event restarts the chronometer, but only while it is shown and the
                // interval is positive. A base in the future makes the elapsed time negative. With
                // an interval of 60000 ms it starts at -01:00 and reaches 00:00 when the interval
                // ends.
                viewModel.refreshLiveData.observe(viewLifecycleOwner) {
                    if (viewModel.isChronometerShown) {
                        val refresh = viewModel.refreshInterval
                        if (refresh > 0) {
                            chronometer.base = SystemClock.elapsedRealtime() + refresh
                            chronometer.start()
                        }
                    }
                }

                imageViewIcon.visibility = if (viewModel.isIconVisible) View.VISIBLE else View.GONE

                // Only the visibility is set here. Counting begins on the first refresh event.
                chronometer.visibility = if (viewModel.isChronometerShown) View.VISIBLE else View.GONE

                // When the first value of getTransparency() is false, the colours from the layout
                // are kept, and so are the content descriptions of the icon and chronometer.
                if (viewModel.widgetSize.getTransparency().first) {
                    imageViewIcon.contentDescription = viewModel.currentPrayer?.first
                    chronometer.contentDescription = viewModel.currentPrayer?.second
                    textViewPrayerName.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    textViewPrayerTime.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    textViewLocation.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    textViewTimeZone.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    imageViewLocationIcon.imageTintList = ColorStateList.valueOf(viewModel.widgetSize.getTransparencyColor())
                    textViewGregorianDate.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    textViewHijriDate.setTextColor(viewModel.widgetSize.getTransparencyColor())
                    imageViewIcon.imageTintList = ColorStateList.valueOf(viewModel.widgetSize.getTransparencyColor())
                    chronometer.setTextColor(viewModel.widgetSize.getTransparencyColor())
                }
            }
        }
    }

    // Hides the location icon only when both the location and the time zone are hidden.
    private fun updateLocationVisibility() {
        imageViewLocationIcon.visibility = if (textViewLocation.visibility == View.GONE && textViewTimeZone.visibility == View.GONE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
