/*
 * Shows a preview of another prayer widget in the fragment_widget_five layout: the current and
 * next prayer, a circular progress image, an icon, a clock, a date and a chronometer. onCreateView
 * loads the widget whose id is in the "WIDGET_ID" argument, then inflates the layout.
 * onViewCreated binds every view to a public lateinit field and observes the ready flag through
 * WidgetObserver in mode 9. WidgetObserver writes to these fields directly, so all of them must be
 * bound before that observer is registered.
 */
package widget2

import android.os.Bundle
import androidx.lifecycle.Observer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

class WidgetFiveFragment : Fragment() {
    lateinit var background: RelativeLayout
    lateinit var imageViewBackground: ImageView
    lateinit var textViewCurrentTitle: TextView
    lateinit var textViewCurrentBullet: TextView
    lateinit var textViewCurrentTime: TextView
    lateinit var textViewNextTitle: TextView
    lateinit var textViewNextBullet: TextView
    lateinit var textViewNextTime: TextView
    lateinit var imageViewIcon: ImageView
    lateinit var chronometer: Chronometer
    lateinit var textClock: TextClock
    lateinit var textViewDate: TextView

    /**
     * Created lazily on first access in onCreateView and scoped to this fragment instance.
     * WidgetObserver reads refreshInterval, widgetSize and the prayers from it.
     */
    val viewModel : PrayerWidgetViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments() throws if the fragment has no arguments, and a missing "WIDGET_ID"
        // key reads as 0.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        return inflater.inflate(R.layout.fragment_widget_five, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        background = view.findViewById(R.id.layout_widget_five)
        imageViewBackground = view.findViewById(R.id.imageview_widget_five_circle)
        textViewCurrentTitle = view.findViewById(R.id.textview_widget_five_current_title)
        textViewCurrentBullet = view.findViewById(R.id.textview_widget_five_current_bullet)
        textViewCurrentTime = view.findViewById(R.id.textview_widget_five_current_time)
        textViewNextTitle = view.findViewById(R.id.textview_widget_five_next_title)
        textViewNextBullet = view.findViewById(R.id.textview_widget_five_next_bullet)
        textViewNextTime = view.findViewById(R.id.textview_widget_five_next_time)
        imageViewIcon = view.findViewById(R.id.imageview_widget_five_icon)
        chronometer = view.findViewById(R.id.chronometer_widget_five)
        textClock = view.findViewById(R.id.textclock_widget_five)
        textViewDate = view.findViewById(R.id.textview_widget_five_date)

        // Mode 9 matches none of the cases 0 to 8, so WidgetObserver handles it in its else
        // branch. Observing with viewLifecycleOwner drops the observer when the view is destroyed,
        // so a recreated view registers it again here.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(WidgetObserver(this, 9)))
    }
}
