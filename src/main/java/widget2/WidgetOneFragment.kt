package widget2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.e0_2
import androidx.fragment.app.viewModels
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

/**
 * Hosts one widget preview and fills it from PrayerWidgetViewModel once the view model reports it
 * is ready.
 */
class WidgetOneFragment : e0_2() {

    val viewModel: PrayerWidgetViewModel by viewModels()

    lateinit var layoutWidget: LinearLayout
    lateinit var prayerNameView: TextView
    lateinit var prayerTimeView: TextView
    lateinit var iconView: ImageView

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // requireArguments() throws if no arguments were set, and a missing "WIDGET_ID" key loads
        // widget id 0.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))

        return inflater.inflate(R.layout.fragment_widget_one, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        layoutWidget = view.findViewById<LinearLayout>(R.id.layout_widget_one)

        prayerNameView = view.findViewById(R.id.textview_widget_one_prayer_name)

        prayerTimeView = view.findViewById<TextView>(R.id.textview_widget_one_prayer_time)

        iconView = view.findViewById<ImageView>(R.id.imageview_widget_one_icon)

        // Tied to viewLifecycleOwner so the views bound above are never touched after the view is
        // destroyed; a false value leaves them unchanged.
        viewModel.readyLiveData.observe(viewLifecycleOwner) { ready ->

            if (ready) {
                val widgetSize = viewModel.getWidgetSize()
                layoutWidget.layoutParams.width = widgetSize.width
                layoutWidget.layoutParams.height = widgetSize.height
                prayerNameView.text = viewModel.nextPrayerName

                prayerTimeView.text = viewModel.nextPrayerTime

                iconView.setImageResource(viewModel.nextPrayerIcon)


            }
        }

    }
}
