/*
 * Shows a preview of one placed widget. It loads the widget into the view model by the id in the
 * arguments, inflates the preview layout and binds its four views. It then hands the view model's
 * ready signal to a handler.
 */
package widget2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

class WidgetOneFragment : Fragment() {

    val viewModel: PrayerWidgetViewModel by viewModels()

    lateinit var background: LinearLayout
    lateinit var textViewPrayerName: TextView
    lateinit var textViewPrayerTime: TextView
    lateinit var imageViewIcon: ImageView

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Loading starts before the view exists; requireArguments() throws when no arguments were
        // set, and a missing WIDGET_ID key reads as 0.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))

        return inflater.inflate(R.layout.fragment_widget_one, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The ready handler reads these lateinit fields, so they must be bound before the observer
        // is registered below.
        background = view.findViewById<LinearLayout>(R.id.layout_widget_one)

        textViewPrayerName = view.findViewById(R.id.textview_widget_one_prayer_name)

        textViewPrayerTime = view.findViewById<TextView>(R.id.textview_widget_one_prayer_time)

        imageViewIcon = view.findViewById<ImageView>(R.id.imageview_widget_one_icon)

        // Tied to viewLifecycleOwner so the views bound above are never touched after the view is
        // destroyed; a false value leaves them unchanged. True sizes the preview and starts
        // following the widget's settings.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(WidgetThreeHandler(this, 6)))

    }
}
