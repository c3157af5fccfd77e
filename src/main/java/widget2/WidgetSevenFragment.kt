package widget2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

/**
 * Shows widget seven for the widget ID passed in the arguments. The lateinit view fields are set
 * only in onViewCreated, so reading them earlier throws.
 */
class WidgetSevenFragment : Fragment() {
    val viewModel: PrayerWidgetViewModel by viewModels()

    lateinit var fajrIconView: ImageView
    lateinit var sunriseIconView: ImageView
    lateinit var asrIconView: ImageView
    lateinit var maghribIconView: ImageView
    lateinit var ishaIconView: ImageView
    lateinit var layoutView: LinearLayout
    lateinit var dhuhrLayout: RelativeLayout
    lateinit var fajrTitleView: TextView
    lateinit var fajrTimeView: TextView
    lateinit var sunriseTitleView: TextView
    lateinit var sunriseTimeView: TextView
    lateinit var dhuhrTitleView: TextView
    lateinit var dhuhrTimeView: TextView
    lateinit var asrTitleView: TextView
    lateinit var asrTimeView: TextView
    lateinit var maghribTitleView: TextView
    lateinit var maghribTimeView: TextView
    lateinit var ishaTitleView: TextView
    lateinit var ishaTimeView: TextView

    /**
     * Every ID looked up here must exist in fragment_widget_seven, since each result is stored in
     * a non-null field.
     */
    private fun findViews(view: View) {
        layoutView = view.findViewById(R.id.layout_widget_seven)
        dhuhrLayout = view.findViewById(R.id.layout_widget_seven_dhuhr)
        fajrIconView = view.findViewById(R.id.imageview_widget_seven_fajr_icon)
        sunriseIconView = view.findViewById(R.id.imageview_widget_seven_sunrise_icon)
        // The dhuhr icon is looked up but not kept in a field
        val dhuhrIconView: ImageView = view.findViewById(R.id.imageview_widget_seven_dhuhr_icon)
        asrIconView = view.findViewById(R.id.imageview_widget_seven_asr_icon)
        maghribIconView = view.findViewById(R.id.imageview_widget_seven_maghrib_icon)
        ishaIconView = view.findViewById(R.id.imageview_widget_seven_isha_icon)
        fajrTitleView = view.findViewById(R.id.textview_widget_seven_fajr_title)
        fajrTimeView = view.findViewById(R.id.textview_widget_seven_fajr_time)
        sunriseTitleView = view.findViewById(R.id.textview_widget_seven_sunrise_title)
        sunriseTimeView = view.findViewById(R.id.textview_widget_seven_sunrise_time)
        dhuhrTitleView = view.findViewById(R.id.textview_widget_seven_dhuhr_title)
        dhuhrTimeView = view.findViewById(R.id.textview_widget_seven_dhuhr_time)
        asrTitleView = view.findViewById(R.id.textview_widget_seven_asr_title)
        asrTimeView = view.findViewById(R.id.textview_widget_seven_asr_time)
        maghribTitleView = view.findViewById(R.id.textview_widget_seven_maghrib_title)
        maghribTimeView = view.findViewById(R.id.textview_widget_seven_maghrib_time)
        ishaTitleView = view.findViewById(R.id.textview_widget_seven_isha_title)
        ishaTimeView = view.findViewById(R.id.textview_widget_seven_isha_time)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // requireArguments throws if no Bundle was set, and getInt returns 0 when the key is
        // absent.
        val widgetId = requireArguments().getInt("WIDGET_ID")
        // The model is scoped to this fragment by viewModels(), so it outlives view re-creation,
        // and this load runs again each time the view is rebuilt.
        viewModel.loadWidget(widgetId)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_seven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findViews(view)

        // Bound to viewLifecycleOwner so the observer is removed with the view and not stacked
        // when the view is rebuilt.
        viewModel.readyLiveData.observe(
            viewLifecycleOwner,
            Observer {

            })
    }
}
