/*
 * Hosts one prayer-times widget layout inside a fragment and wires it in a fixed order.
 * onCreateView reads the widget id from the arguments, starts loading it in the view model and
 * inflates the layout. onViewCreated then resolves the clock, both dates, the icon, the
 * chronometer and, for each of ten times of day, a title, time and bullet view plus a row layout,
 * and only after that subscribes to readyLiveData. The ready observer is handed this fragment, so
 * every field it reads must already hold a view when a value arrives.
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

/**
 * Shows one widget's layout in a fragment: binds every view once the view exists, then fills it
 * through PrayerTimesBinder when the view model reports it is ready.
 */
class WidgetThreeFragment :
    Fragment() {

    companion object {
        const val ZERO_VALUE = 0
    }

    /**
     * None of these public lateinit fields holds a view until onViewCreated assigns it, and
     * reading one before that throws UninitializedPropertyAccessException. After the view is
     * destroyed they keep pointing at the old views until the next onViewCreated replaces them.
     */
    lateinit var background: RelativeLayout
    lateinit var textClock: TextClock
    lateinit var chronometer: Chronometer
    lateinit var textViewHijriDate: TextView
    lateinit var textViewGregorianDate: TextView
    lateinit var imageViewIcon: ImageView
    /**
     * Each time of day, from Fajr down to Qiyam, has three TextViews in the order title, time,
     * bullet, making thirty in all.
     */
    lateinit var textViewFajrTitle: TextView
    lateinit var textViewFajrTime: TextView
    lateinit var textViewFajrBullet: TextView
    lateinit var textViewSunriseTitle: TextView
    lateinit var textViewSunriseTime: TextView
    lateinit var textViewSunriseBullet: TextView
    lateinit var textViewDhuhrTitle: TextView
    lateinit var textViewDhuhrTime: TextView
    lateinit var textViewDhuhrBullet: TextView
    lateinit var textViewAsrTitle: TextView
    lateinit var textViewAsrTime: TextView
    lateinit var textViewAsrBullet: TextView
    lateinit var textViewSunsetTitle: TextView
    lateinit var textViewSunsetTime: TextView
    lateinit var textViewSunsetBullet: TextView
    lateinit var textViewMaghribTitle: TextView
    lateinit var textViewMaghribTime: TextView
    lateinit var textViewMaghribBullet: TextView
    lateinit var textViewIshaTitle: TextView
    lateinit var textViewIshaTime: TextView
    lateinit var textViewIshaBullet: TextView
    lateinit var textViewFirstThirdTitle: TextView
    lateinit var textViewFirstThirdTime: TextView
    lateinit var textViewFirstThirdBullet: TextView
    lateinit var textViewMidnightTitle: TextView
    lateinit var textViewMidnightTime: TextView
    lateinit var textViewMidnightBullet: TextView
    lateinit var textViewQiyamTitle: TextView
    lateinit var textViewQiyamTime: TextView
    lateinit var textViewQiyamBullet: TextView
    /**
     * Row containers, one for each of the ten times, declared in the same order as the text fields
     * above.
     */
    lateinit var layoutFajr: RelativeLayout
    lateinit var layoutSunrise: RelativeLayout
    lateinit var layoutDhuhr: RelativeLayout
    lateinit var layoutAsr: RelativeLayout
    lateinit var layoutSunset: RelativeLayout
    lateinit var layoutMaghrib: RelativeLayout
    lateinit var layoutIsha: RelativeLayout
    lateinit var layoutFirstThird: RelativeLayout
    lateinit var layoutMidnight: RelativeLayout
    lateinit var layoutQiyam: RelativeLayout

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this fragment
     * rather than its activity, so it survives configuration changes; the first access is the
     * loadWidget call in onCreateView.
     */
    val viewModel: PrayerWidgetViewModel by
    viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws IllegalStateException when the fragment has no arguments, and
        // getInt returns 0 when WIDGET_ID is absent, so a missing id loads widget 0. This runs for
        // every new view, so returning from the back stack calls loadWidget again.
        viewModel.loadWidget(requireArguments().getInt("WIDGET_ID"))
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would give the view a parent twice.
        return inflater.inflate(R.layout.fragment_widget_three, container, false)
    }

    /**
     * Runs after onCreateView returns, so every lookup below searches the freshly inflated view
     * and the fields always match the current view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each cast throws if findViewById returns null because the id is not in this layout, or
        // if the view there has another class, so renaming or retyping a view in the layout fails
        // here rather than later.
        background = view.findViewById(R.id.layout_widget_three) as RelativeLayout
        textClock = view.findViewById(R.id.textclock_widget_three) as TextClock
        textViewHijriDate = view.findViewById(R.id.textview_widget_three_hijri_date) as TextView
        textViewGregorianDate = view.findViewById(R.id.textview_widget_three_gregorian_date) as TextView
        imageViewIcon = view.findViewById(R.id.imageview_widget_three_icon) as ImageView
        chronometer = view.findViewById(R.id.chronometer_widget_three) as Chronometer
        // Ids are built from the time of day and the role, so adding a time of day means a new
        // triple of ids in the layout, three fields above and three lookups here.
        textViewFajrTitle = view.findViewById(R.id.textview_widget_three_fajr_title) as TextView
        textViewFajrTime = view.findViewById(R.id.textview_widget_three_fajr_time) as TextView
        textViewFajrBullet = view.findViewById(R.id.textview_widget_three_fajr_bullet) as TextView
        textViewSunriseTitle = view.findViewById(R.id.textview_widget_three_sunrise_title) as TextView
        textViewSunriseTime = view.findViewById(R.id.textview_widget_three_sunrise_time) as TextView
        textViewSunriseBullet = view.findViewById(R.id.textview_widget_three_sunrise_bullet) as TextView
        textViewDhuhrTitle = view.findViewById(R.id.textview_widget_three_dhuhr_title) as TextView
        textViewDhuhrTime = view.findViewById(R.id.textview_widget_three_dhuhr_time) as TextView
        textViewDhuhrBullet = view.findViewById(R.id.textview_widget_three_dhuhr_bullet) as TextView
        textViewAsrTitle = view.findViewById(R.id.textview_widget_three_asr_title) as TextView
        textViewAsrTime = view.findViewById(R.id.textview_widget_three_asr_time) as TextView
        textViewAsrBullet = view.findViewById(R.id.textview_widget_three_asr_bullet) as TextView
        textViewSunsetTitle = view.findViewById(R.id.textview_widget_three_sunset_title) as TextView
        textViewSunsetTime = view.findViewById(R.id.textview_widget_three_sunset_time) as TextView
        textViewSunsetBullet = view.findViewById(R.id.textview_widget_three_sunset_bullet) as TextView
        textViewMaghribTitle = view.findViewById(R.id.textview_widget_three_maghrib_title) as TextView
        textViewMaghribTime = view.findViewById(R.id.textview_widget_three_maghrib_time) as TextView
        textViewMaghribBullet = view.findViewById(R.id.textview_widget_three_maghrib_bullet) as TextView
        textViewIshaTitle = view.findViewById(R.id.textview_widget_three_isha_title) as TextView
        textViewIshaTime = view.findViewById(R.id.textview_widget_three_isha_time) as TextView
        textViewIshaBullet = view.findViewById(R.id.textview_widget_three_isha_bullet) as TextView
        textViewFirstThirdTitle = view.findViewById(R.id.textview_widget_three_first_third_title) as TextView
        textViewFirstThirdTime = view.findViewById(R.id.textview_widget_three_first_third_time) as TextView
        textViewFirstThirdBullet = view.findViewById(R.id.textview_widget_three_first_third_bullet) as TextView
        textViewMidnightTitle = view.findViewById(R.id.textview_widget_three_midnight_title) as TextView
        textViewMidnightTime = view.findViewById(R.id.textview_widget_three_midnight_time) as TextView
        textViewMidnightBullet = view.findViewById(R.id.textview_widget_three_midnight_bullet) as TextView
        textViewQiyamTitle = view.findViewById(R.id.textview_widget_three_qiyam_title) as TextView
        textViewQiyamTime = view.findViewById(R.id.textview_widget_three_qiyam_time) as TextView
        textViewQiyamBullet = view.findViewById(R.id.textview_widget_three_qiyam_bullet) as TextView
        // Row containers are resolved last; their ids drop the textview prefix and use
        // layout_widget_three with the time of day.
        layoutFajr = view.findViewById(R.id.layout_widget_three_fajr) as RelativeLayout
        layoutSunrise = view.findViewById(R.id.layout_widget_three_sunrise) as RelativeLayout
        layoutDhuhr = view.findViewById(R.id.layout_widget_three_dhuhr) as RelativeLayout
        layoutAsr = view.findViewById(R.id.layout_widget_three_asr) as RelativeLayout
        layoutSunset = view.findViewById(R.id.layout_widget_three_sunset) as RelativeLayout
        layoutMaghrib = view.findViewById(R.id.layout_widget_three_maghrib) as RelativeLayout
        layoutIsha = view.findViewById(R.id.layout_widget_three_isha) as RelativeLayout
        layoutFirstThird = view.findViewById(R.id.layout_widget_three_first_third) as RelativeLayout
        layoutMidnight = view.findViewById(R.id.layout_widget_three_midnight) as RelativeLayout
        layoutQiyam = view.findViewById(R.id.layout_widget_three_qiyam) as RelativeLayout
        // Tied to viewLifecycleOwner so the observer is removed when the view is destroyed and a
        // recreated view does not collect a second one. True fills the times and rows and starts
        // following the widget's settings.
        viewModel.readyLiveData.observe(viewLifecycleOwner, Observer(PrayerTimesBinder(this, 10)))
    }
}
