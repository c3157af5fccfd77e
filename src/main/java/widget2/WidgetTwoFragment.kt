/*
 * Shows the preview of the second widget layout. onCreateView loads the view model for the id in
 * the arguments before inflating, and onViewCreated binds the views. The ready observer then hands
 * control to WidgetCallback, which writes into these views.
 */
package widget2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

/**
 * Hosts the second widget layout. The view fields are public because WidgetCallback writes to them
 * directly.
 */
class WidgetTwoFragment : Fragment() {
    /**
     * Bound in onViewCreated; reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var background: LinearLayout
    lateinit var textViewPrayerName: TextView
    lateinit var textViewPrayerTime: TextView
    lateinit var textViewHijriDate: TextView
    lateinit var textViewGregorianDate: TextView
    lateinit var chronometer: Chronometer
    lateinit var imageViewIcon: ImageView

    /**
     * Scoped to the fragment, so the model outlives a re-created view, and loadWidget runs again
     * for each new view.
     */
    val viewModel: PrayerWidgetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment has no arguments; a missing WIDGET_ID loads 0.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        return inflater.inflate(R.layout.fragment_widget_two, container, false)
    }

    /**
     * readyLiveData is already true when it is observed, because loadWidget set it in
     * onCreateView; LiveData delivers that latest value once the view lifecycle is started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        background = view.findViewById(R.id.layout_widget_two)
        textViewPrayerName = view.findViewById(R.id.textview_widget_two_prayer_name)
        textViewPrayerTime = view.findViewById(R.id.textview_widget_two_prayer_time)
        textViewHijriDate = view.findViewById(R.id.textview_widget_two_hijri_date)
        textViewGregorianDate = view.findViewById(R.id.textview_widget_two_gregorian_date)
        chronometer = view.findViewById(R.id.chronometer_widget_two)
        imageViewIcon = view.findViewById(R.id.imageview_widget_two_icon)

        // Type 10 is the ready signal: true sizes the preview and registers the other observers.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(WidgetCallback(this, 10)))
    }
}
