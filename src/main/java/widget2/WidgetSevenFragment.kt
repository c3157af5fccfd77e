/*
 * Shows one widget's prayer-time layout inside a fragment. onCreateView reads the widget id from
 * the arguments, asks the fragment's view model to load that widget and then inflates the layout.
 * onViewCreated binds every view field through findViews and observes the model's ready flag,
 * passing each value to a WidgetUpdateLambda wrapped in a FunctionObserver. The view fields can be
 * used only after findViews has run, so any code that touches them has to wait until
 * onViewCreated.
 */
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
import com.welredex.islamprayertime.R
import widget.PrayerWidgetViewModel

class WidgetSevenFragment : Fragment() {
    /**
     * viewModels() scopes the model to this fragment, so it is created on first access and the
     * same instance is used again when the view is rebuilt; onCreateView calls loadWidget on it.
     */
    val viewModel: PrayerWidgetViewModel by viewModels()

    /**
     * Every lateinit view field is assigned in findViews, and reading one before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    lateinit var iconFajr: ImageView
    lateinit var iconSunrise: ImageView
    lateinit var iconAsr: ImageView
    lateinit var iconMaghrib: ImageView
    lateinit var iconIsha: ImageView
    lateinit var background: LinearLayout
    lateinit var layoutDhuhr: RelativeLayout
    lateinit var textViewFajrTitle: TextView
    lateinit var textViewFajrTime: TextView
    lateinit var textViewSunriseTitle: TextView
    lateinit var textViewSunriseTime: TextView
    lateinit var textViewDhuhrTitle: TextView
    lateinit var textViewDhuhrTime: TextView
    lateinit var textViewAsrTitle: TextView
    lateinit var textViewAsrTime: TextView
    lateinit var textViewMaghribTitle: TextView
    lateinit var textViewMaghribTime: TextView
    lateinit var textViewIshaTitle: TextView
    lateinit var textViewIshaTime: TextView

    /**
     * Called from onViewCreated with the freshly inflated view; it only assigns fields, so calling
     * it again with a new view rebinds them all to that view.
     */
    private fun findViews(view: View) {
        background = view.findViewById(R.id.layout_widget_seven)
        layoutDhuhr = view.findViewById(R.id.layout_widget_seven_dhuhr)
        iconFajr = view.findViewById(R.id.imageview_widget_seven_fajr_icon)
        iconSunrise = view.findViewById(R.id.imageview_widget_seven_sunrise_icon)
        // The dhuhr icon is looked up but not kept in a field
        val dhuhrIconView: ImageView = view.findViewById(R.id.imageview_widget_seven_dhuhr_icon)
        iconAsr = view.findViewById(R.id.imageview_widget_seven_asr_icon)
        iconMaghrib = view.findViewById(R.id.imageview_widget_seven_maghrib_icon)
        iconIsha = view.findViewById(R.id.imageview_widget_seven_isha_icon)
        textViewFajrTitle = view.findViewById(R.id.textview_widget_seven_fajr_title)
        textViewFajrTime = view.findViewById(R.id.textview_widget_seven_fajr_time)
        textViewSunriseTitle = view.findViewById(R.id.textview_widget_seven_sunrise_title)
        textViewSunriseTime = view.findViewById(R.id.textview_widget_seven_sunrise_time)
        textViewDhuhrTitle = view.findViewById(R.id.textview_widget_seven_dhuhr_title)
        textViewDhuhrTime = view.findViewById(R.id.textview_widget_seven_dhuhr_time)
        textViewAsrTitle = view.findViewById(R.id.textview_widget_seven_asr_title)
        textViewAsrTime = view.findViewById(R.id.textview_widget_seven_asr_time)
        textViewMaghribTitle = view.findViewById(R.id.textview_widget_seven_maghrib_title)
        textViewMaghribTime = view.findViewById(R.id.textview_widget_seven_maghrib_time)
        textViewIshaTitle = view.findViewById(R.id.textview_widget_seven_isha_title)
        textViewIshaTime = view.findViewById(R.id.textview_widget_seven_isha_time)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // requireArguments throws IllegalStateException when the fragment has no arguments, and
        // getInt returns 0 when WIDGET_ID is absent, so a missing key loads widget 0.
        val widgetId = requireArguments().getInt("WIDGET_ID")
        // Loading is requested before any view exists, and the views are filled only when
        // readyLiveData reaches the observer registered in onViewCreated.
        viewModel.loadWidget(widgetId)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_widget_seven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fields are bound first so that they are already set before any callback from the
        // observer below can reach them.
        findViews(view)

        // Bound to viewLifecycleOwner so the observer is removed with the view and not stacked
        // when the view is rebuilt. True fills the times and starts following the settings.
        viewModel.readyLiveData.observe(viewLifecycleOwner, FunctionObserver(0, WidgetUpdateLambda(this, 5)))
    }
}
